/*
 * Lists the users the current user follows, and lets each row be followed, unfollowed or opened as
 * a profile. On every onResume the datas list is cleared and refilled by focus_api, which turns
 * each JSON entry into a map of id, photo url, size, nick and focus flag. SetListAdapter renders
 * datas directly. Each row stores its position as a view tag, which the two click listeners use to
 * find the entry. On success, the follow and unfollow calls change only that entry's focus flag
 * and refresh the list, without fetching it again.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Call;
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
import com.galvafen.android.dressup.home.showActivity;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;
import com.galvafen.android.dressup.widget.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我关注的人
 */
public class AttentionActivity extends Activity {

	private ImageView fanhui;
	private ListView attention_list;
	public SetListAdapter myadapter;
	/**
	 * The single backing list for the adapter. It is only changed on the UI thread (in onResume
	 * and in Runnables passed to runOnUiThread), which keeps it in step with the ListView.
	 */
	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		initView();
		initListenter();
		// The adapter is created once; later updates change datas in place and call
		// notifyDataSetChanged instead of replacing the adapter.
		myadapter = new SetListAdapter(this, datas);
		attention_list.setAdapter(myadapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing before the request means that, on return from a profile screen, the list is
		// empty until the new reply arrives, so follow changes made elsewhere are picked up.
		datas.clear();
		myadapter.notifyDataSetChanged();
		focus_api();
	}

	private void focus_api() {
		String url = Config.url + "/front/focus";
		Request request = new Request.Builder()
				.url(url)
				.post(null)
				.build();
		Call call = DressupApplication.getApplication().getClient().newCall(request);
		call.enqueue(new Callback() {
			// These fields belong to the callback and are overwritten for each array entry; each
			// map is filled from them before the next entry overwrites them.
			String state = "";
			String id = "";
			String photo = "";
			String nick = "";
			String focus = "";
			int width = 0;
			int height = 0;

			@Override
			public void onFailure(Request request, IOException e) {
				AttentionActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						Log.e("e", e.toString());
						screenUtil mscreentUtil = new screenUtil();
						mscreentUtil.showAlert("网络不给力", true, AttentionActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					Log.e("response.body", js.toString());
					state = js.getString("state");
					if (state.equals("0")) {
						JSONArray array = js.getJSONArray("focus");
						Map<String, Object> map;
						// Entries are collected in a local list on the network thread and only
						// moved into datas on the UI thread, so the adapter never sees a
						// half-built list.
						final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							id = array.getJSONObject(i).getString("id");
							// Each entry needs a nested photo object with url, width and height; a
							// missing key throws JSONException, and the whole reply falls through
							// to the failure alert.
							photo = array.getJSONObject(i).getJSONObject("photo").getString("url");
							width = array.getJSONObject(i).getJSONObject("photo").getInt("width");
							height = array.getJSONObject(i).getJSONObject("photo").getInt("height");
							nick = array.getJSONObject(i).getString("nick");
							// focus is kept as a string; getView and clickListener2 compare it
							// with "true".
							focus = array.getJSONObject(i).getString("focus");
							map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("photo", photo);
							map.put("nick", nick);
							map.put("focus", focus);
							map.put("height", height);
							map.put("width", width);
							list.add(map);
						}
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// Cleared again here because onResume may run more than once
								// before a reply lands; replacing instead of appending keeps rows
								// from being duplicated.
								datas.clear();
								datas.addAll(list);
								myadapter.notifyDataSetChanged();
							}
						});
					} else {
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								String message = errorCode.getCodeString(Integer.parseInt(state));
								Toast.makeText(AttentionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}
			}
		});
	}

	private void initView() {
		fanhui = (ImageView) this.findViewById(R.id.fanhui);
		attention_list = (ListView) this.findViewById(R.id.attention_list);
	}

	private void initListenter() {
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					finish();
				}
			}
		});
	}

	/**
	 * Posts the other user's id to the unfollow endpoint. On state "0" it sets the entry at pos to
	 * "false", so that row's button switches to the follow label.
	 */
	private void api_cel_focus(int other_id, final int pos) {
		String url = Config.url + "/api/not_focus";
		FormEncodingBuilder builde = new FormEncodingBuilder()
				.add("user_id", String.valueOf(other_id));
		RequestBody body = builde.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		Call call = DressupApplication.getApplication().getClient().newCall(request);
		call.enqueue(new Callback() {
			String state = "";

			@Override
			public void onFailure(Request request, IOException e) {
				AttentionActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						screenUtil mscreentUtil = new screenUtil();
						mscreentUtil.showAlert("网络不给力", true, AttentionActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					state = js.getString("state");
					if (state.equals("0")) {
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AttentionActivity.this, "取消关注", Toast.LENGTH_SHORT).show();
								datas.get(pos).put("focus", "false");
								myadapter.notifyDataSetChanged();
							}
						});
					} else {
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								String message = errorCode.getCodeString(Integer.parseInt(state));
								Toast.makeText(AttentionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}
			}
		});
	}

	/**
	 * Mirror of api_cel_focus against the follow endpoint; on success it sets the entry's flag to
	 * "true".
	 */
	private void api_focus(int other_id, final int pos) {
		String url = Config.url + "/api/focus";
		FormEncodingBuilder builde = new FormEncodingBuilder()
				.add("user_id", String.valueOf(other_id));
		RequestBody body = builde.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		Call call = DressupApplication.getApplication().getClient().newCall(request);
		call.enqueue(new Callback() {
			String state = "";

			@Override
			public void onFailure(Request request, IOException e) {
				AttentionActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						screenUtil mscreentUtil = new screenUtil();
						mscreentUtil.showAlert("网络不给力", true, AttentionActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					state = js.getString("state");
					if (state.equals("0")) {
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(AttentionActivity.this, "关注", Toast.LENGTH_SHORT).show();
								datas.get(pos).put("focus", "true");
								myadapter.notifyDataSetChanged();
							}
						});
					} else {
						AttentionActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								String message = errorCode.getCodeString(Integer.parseInt(state));
								Toast.makeText(AttentionActivity.this, "" + message, Toast.LENGTH_SHORT).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(response.request(), new IOException(e));
				}
			}
		});
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip repeated findViewById
	 * lookups.
	 */
	private final class ViewHolder {
		public CircleImageView attention_touxiang;
		public TextView attention_name;
		public TextView attention_state;
		public RelativeLayout others_home;
	}

	class SetListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * One listener of each kind is shared by all rows; they tell rows apart by the position
		 * stored in the tapped view's tag.
		 */
		clickListener1 clickListener1 = new clickListener1();
		clickListener2 clickListener2 = new clickListener2();

		/**
		 * The datas argument is not stored; the adapter reads the activity's datas field directly,
		 * so it sees every in-place change.
		 */
		public SetListAdapter(Context context, List<Map<String, Object>> datas) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.adapter_attention, null);
				holder.attention_touxiang = (CircleImageView) convertView.findViewById(R.id.attention_touxiang);
				holder.attention_name = (TextView) convertView.findViewById(R.id.attention_name);
				holder.attention_state = (TextView) convertView.findViewById(R.id.attention_state);
				holder.others_home = (RelativeLayout) convertView.findViewById(R.id.others_home);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Tags are set again on every bind because a recycled row may still carry another
			// entry's position.
			holder.others_home.setTag(position);
			holder.others_home.setOnClickListener(clickListener1);

			holder.attention_state.setTag(position);
			holder.attention_state.setOnClickListener(clickListener2);

			Log.e("  datas photo ", position + "=position" + datas.get(position).get("photo"));
			holder.attention_name.setText((CharSequence) datas.get(position).get("nick"));
			// The avatar url is Config.url + "/map" with the stored photo value as the photo query
			// parameter; Picasso scales the image to 100×100 pixels.
			Picasso.with(AttentionActivity.this)
					.load(Config.url + "/map?photo=" + datas.get(position).get("photo"))
					.resize(100, 100)
					.into(holder.attention_touxiang);
			// Example: focus "true" shows the unfollow label, and a tap then calls api_cel_focus;
			// "false" or any other text shows the follow label.
			if (datas.get(position).get("focus").equals("true")) {
				holder.attention_state.setText("取消关注");
			} else {
				holder.attention_state.setText("关注");
			}


			return convertView;
		}

		class clickListener2 implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// The position tag indexes datas; id was stored as a String, so it is parsed
					// to an int here before being sent as user_id.
					int other_id = Integer.parseInt((String) datas.get((Integer) v.getTag()).get("id"));
					int pos = (Integer) v.getTag();
					// parseBoolean gives true only for "true" (ignoring case), so any other value
					// leads to a follow request.
					Boolean state = Boolean.parseBoolean((String) datas.get((Integer) v.getTag()).get("focus"));
					if (state) {
						api_cel_focus(other_id,pos);
					} else {
						api_focus(other_id,pos);
					}

				}
			}
		}

		class clickListener1 implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// Opens showActivity for the tapped user, passing "other" under "from" and the
					// numeric id under "use_id".
					int id = Integer.parseInt((String) datas.get((Integer) v.getTag()).get("id"));
					Intent i = new Intent(AttentionActivity.this, showActivity.class);
					i.putExtra("from", "other");
					i.putExtra("use_id", id);
					startActivity(i);
					Log.e("11111111 use_id ", "" + id);
				}
			}
		}

	}
}
