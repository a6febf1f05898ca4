/*
 * Shows the user's profile screen: three list rows that open the collection, wardrobe and
 * information screens, plus the user's name, follow and fan counts and a round avatar loaded from
 * the server. Each onResume posts the stored user ID to the user index page endpoint through the
 * shared OkHttp client. The callback parses the JSON on a background thread into instance fields,
 * then posts to the UI thread to fill the views or toast the message for the error state.
 * onCreateView must call initView before initListener, because the listeners attach to the views
 * found there.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.adapter.CircleTransform;
import com.galvafen.android.dressup.home.WardrobeActivity;
import com.galvafen.android.dressup.home.showActivity;
import com.galvafen.android.dressup.me.mode.Items;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class fg_me extends Fragment {//我的秀
	private View view;

	private ListView list_main_item;//主要item列表

	private TextView fg_me_name;//用户姓名
	private TextView focus_num;//关注数量
	private TextView fans_num;//粉丝数量

	private TextView guangzhu;//关注两字
	private TextView fensi;//粉丝两字

	private ImageView setting;//跳转设置界面
	/**
	 * Index of the last tapped list row; it stays -1 until a row is tapped.
	 */
	private int select_position = -1;
	private ImageView user_photo;//头像

	/**
	 * These three constants must match the order of the rows added in onCreateView; reordering
	 * those rows alone would open the wrong screens.
	 */
	private static final int  Collect = 0;//收藏
	private static final int  Wardrobe = 1;//衣橱
	private static final int  Information = 2;//信息

	/**
	 * Passed to the host activity's startActivityForResult, so the result reaches the activity's
	 * onActivityResult, not this fragment's.
	 */
	private static final int  setting_image = 1;//setting界面请求码
	/**
	 * Written by the network callback thread and then read inside the runnable posted to the UI
	 * thread.
	 */
	String state = "",nick="",photo="";
	int focus=0,fans=0;
	int width = 0,height = 0;
	/**
	 * The list and adapter are static, so every onCreateView replaces the shared instances.
	 */
	public static ArrayList<Items> items ;
	public static SetListViewDataAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fg_me, container, false);

		initView();//初始化控件
		initListener();//初始化事件

		// The adapter's getCount reads this list, so it must be filled before setAdapter.
		items = new ArrayList<Items>();

		items.add(new Items("我的收藏",1));
		items.add(new Items("我的衣橱",1));
		items.add(new Items("我的信息",1));

		adapter = new SetListViewDataAdapter(getActivity());

		list_main_item.setAdapter(adapter);

		return view ;
	}
	/**
	 * Sends user_id (the "ID" key in the "userInfo" preferences, or empty if absent), page 1 and
	 * rows 0 as a form POST.
	 */
	private void user_api() {

		String url = Config.url+"/front/user_index_page";
		SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String id=preferences.getString("ID","");

		RequestBody formBody = new FormEncodingBuilder()
				.add("user_id", id)
				.add("page", String.valueOf(1))
				.add("rows", String.valueOf(0))
				.build();
		Log.e("aa","aaaa：fg_id"+id);
		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();

		DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// OkHttp callbacks run off the main thread, and getActivity is null once the
				// fragment is detached, so no alert is shown then.
				final Activity activity = getActivity();
				if (activity == null) return;
				screenUtil.showAlert("网络不给力",true,activity);

			}

			@Override
			public void onResponse(Response response) throws IOException {
				JSONObject js = null;
				try {
					js = new JSONObject(response.body().string());
					Log.e("response.body", "aaaa：" + js.toString());
					state = js.getString("state");
					final Activity activity = getActivity();
					if (activity == null) return;

					// Only state "0" fills the profile; any other state is shown as an error
					// toast.
					if(state.equals("0")){
						nick=js.getString("nick");
						photo=js.getJSONObject("photo").getString("url");
						width=js.getJSONObject("photo").getInt("width");
						height=js.getJSONObject("photo").getInt("height");

						// With Android's org.json, a JSON null read by getString comes back as the
						// text "null", so that case, like a missing count, falls back to 0.
						if(js.getString("focus")!=null&&!js.getString("focus").equals("null")){
							focus=js.getInt("focus");
						}else{
							focus=0;
						}
						if(js.getString("fans")!=null&&!js.getString("fans").equals("null")){
							fans=js.getInt("fans");
						}else{
							fans=0;
						}

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked again because the fragment can detach between posting
								// this runnable and its running.
								if (getActivity() == null) return;
								fg_me_name.setText(nick);
								focus_num.setText(String.valueOf(focus));
								fans_num.setText(String.valueOf(fans));
								// Integer divisor that shrinks the request: width 850 gives 4, so
								// the resize is 212 by height/4; width 150 gives 0, forced to 1,
								// so the full size is kept.
								int beishu = width/200;
								if(beishu==0){
									beishu=1;
								}
								Picasso.with(getActivity())
										.load(Config.url + "/map?photo=" + photo)
										.resize(width/beishu,height/beishu)
										.placeholder(getResources().getDrawable(R.drawable.morentouxiang))
										.transform(new CircleTransform())
										.into(user_photo);
								user_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) return;
								// The state string is parsed as an int and mapped by errorCode to
								// a message.
								String str = errorCode.getCodeString(Integer.parseInt(state));
								Toast.makeText(getActivity(), ""+str, Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body goes down the same path as a network failure, so the user
					// sees the same alert.
					onFailure(response.request(), new IOException(e));
				}
			}
		});

	}
	private void initView() {
		list_main_item= (ListView) view.findViewById(R.id.main_list);
		setting= (ImageView) view.findViewById(R.id.setting);
		guangzhu= (TextView) view.findViewById(R.id.guangzhu);
		fensi= (TextView) view.findViewById(R.id.fensi);
		fg_me_name= (TextView) view.findViewById(R.id.fg_me_name);
		focus_num= (TextView) view.findViewById(R.id.focus_num);
		fans_num= (TextView) view.findViewById(R.id.fans_num);
		user_photo= (ImageView) view.findViewById(R.id.user_photo);


	}
	private void initListener() {
		// The ID is read once, when the listeners are set; the avatar click sends it to
		// showActivity as an int under "use_id".
		final SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String id=preferences.getString("ID","");
		list_main_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each handler returns at once when PublicClass.isFastClick() is true, so that tap
				// opens nothing.
				if (PublicClass.isFastClick()) {
					return;
				}
				select_position = position;
				// Only the position is used to choose the screen; any position other than 0–2 does
				// nothing.
				switch (position){
					case Collect:
						startActivity(new Intent(getActivity(),CollectActivity.class));
						break;
					case Wardrobe:
						startActivity(new Intent(getActivity(),WardrobeActivity.class));
						break;
					case Information:
						startActivity(new Intent(getActivity(),InformationActivity.class));
						break;
					default:
						break;
				}
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				getActivity().startActivityForResult(intent,setting_image);
			}
		});
		// The count numbers and their labels (guangzhu, fensi) open the same two screens.
		focus_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				startActivity(new Intent(getActivity(), AttentionActivity.class));
			}
		});
		fans_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				startActivity(new Intent(getActivity(),FansActivity.class));
			}
		});
		guangzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				startActivity(new Intent(getActivity(), AttentionActivity.class));
			}
		});
		fensi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				startActivity(new Intent(getActivity(),FansActivity.class));
			}
		});
		user_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PublicClass.isFastClick()) {
					return;
				}
				Intent i = new Intent(getActivity(),showActivity.class);
				i.putExtra("from","home");
				i.putExtra("use_id",Integer.valueOf(id));
				startActivity(i);
			}
		});

	}
	@Override
	public void onResume() {
		super.onResume();
		user_api();

	}
	/**
	 * Rows come from the static items list; getView inflates a new row each time and sets its
	 * title. The click listener works from position alone, so getItem and getItemId are not relied
	 * on here.
	 */
	public class SetListViewDataAdapter extends BaseAdapter {
		private Context context;
		public SetListViewDataAdapter(Context context) {
			this.context = context;
		}
		private class ViewHolder {
			TextView textView_name; //标题
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();

			if (items != null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fg_me_list_item, null, false);
				viewHolder.textView_name = (TextView) convertView.findViewById(R.id.listview_title);
				viewHolder.textView_name.setText(items.get(position).getName());
			}
			return convertView;
		}
	}
}
