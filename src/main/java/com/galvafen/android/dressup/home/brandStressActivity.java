/*
 * Shows a brand list fetched from the server and grouped by the first pinyin letter of each name,
 * and opens the tapped brand's url in WebviewShopActivity. api_brands posts to the brands endpoint
 * through the shared OkHttp client. The callback parses the JSON on a background thread, fills and
 * sorts data, and then builds the SortAdapter on the UI thread. Any parsing exception is passed to
 * onFailure, which shows a network alert, and the progress bar is hidden after every response.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.home.pinyin.CharacterParser;
import com.galvafen.android.dressup.home.pinyin.PinyinComparator;
import com.galvafen.android.dressup.home.pinyin.SortAdapter;
import com.galvafen.android.dressup.home.pinyin.SortModel;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class brandStressActivity extends Activity
{

	private TextView titlebar_title;
	private ImageView titlebar_back;
	private ListView bs_lv;
	private ProgressBar bs_pro;

	private CharacterParser characterParser;
	private List<SortModel> data;
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_stress);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		bs_lv = (ListView) findViewById(R.id.bs_lv);
		bs_pro = (ProgressBar) findViewById(R.id.bs_pro);

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		data = new ArrayList<SortModel>();
		initListener();
		api_brands();
	}

	private void initListener() {
		titlebar_title.setText("品牌街");
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Back closes the screen only when PublicClass.isFastClick returns false.
				if (!PublicClass.isFastClick()) {
					finish();
				}
			}
		});

		bs_lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的position，然后拿到url
				String url = data.get(position).getUrl();
				// 传给网页
				Intent i = new Intent(brandStressActivity.this, WebviewShopActivity.class);
				// The web screen receives the brand url under the key "url".
				i.putExtra("url", url);
				startActivity(i);
			}
		});

	}

	private void api_brands() {
		// 请求网络
		String url = Config.url + "/front/brands";
        OkHttpClient client = DressupApplication.getApplication().getClient();
		// POST  不需要参数
        RequestBody formBody = null;
		// The request is a POST sent with a null body.
		Request request = new Request.Builder()
				.url(url)
				.post(formBody)
				.build();
		client.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Request request, final IOException e) {
				runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						Log.e("request", request.toString());
						Log.e("e", e.toString());
						bs_pro.setVisibility(View.GONE);
						screenUtil.showAlert("网络不给力", true, brandStressActivity.this);
					}
				});
			}

			// Kept as callback fields rather than locals so that the UI runnable below can still
			// read state.
			String state = "";
			String id = "";
			String url = "";
			String name = "";
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// 解析
					JSONObject js = new JSONObject(response.body().string());
					state = js.getString("state");
					// A state of "0" means success; any other value is looked up in errorCode and
					// shown as a toast.
					if (state.equals("0")) {
						JSONArray array = js.getJSONArray("brands");
						for (int i = 0; i < array.length(); i++) {
							id = array.getJSONObject(i).getString("id");
							url = array.getJSONObject(i).getString("url");
							name = array.getJSONObject(i).getString("name");
							SortModel sortModel = new SortModel();
							// 设置name 与 url
							sortModel.setName(name);
							String pinyin = characterParser.getSelling(name);
							// The sort letter is the first pinyin character in upper case, and
							// anything that is not A to Z is grouped under "#". An empty pinyin
							// string makes substring throw, and the catch below reports it as a
							// failure.
							String sortString = pinyin.substring(0, 1).toUpperCase();
							if (sortString.matches("[A-Z]")) {
								sortModel.setSortLetters(sortString.toUpperCase());
							} else {
								sortModel.setSortLetters("#");
							}
							sortModel.setUrl(url);
							data.add(sortModel);
						}
					} else {
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
                                String str = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(brandStressActivity.this , "" + str , Toast.LENGTH_SHORT).show();
							}
						});
					}
					// The list is sorted and handed to the adapter even when the state is not "0".
					Collections.sort(data, pinyinComparator);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							adapter = new SortAdapter(brandStressActivity.this, data);
							bs_lv.setAdapter(adapter);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// Any parsing error is routed through onFailure so the user sees the same
					// alert as for a network error.
					onFailure(response.request(), new IOException(e));
				} finally {
					// The finally block hides the progress bar on success, on a server error and
					// after a caught exception.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							bs_pro.setVisibility(View.GONE);
						}
					});
				}
			}
		});

	}
}
