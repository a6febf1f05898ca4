/*
 * Settings screen: it shows the current cache size and opens the About, reset-password and
 * suggestion screens. It can also clear the cache after the user confirms a dialog, or log the
 * user out. Logging out first posts to the server's logout endpoint. On a state of "0", it then
 * logs out of the EMChatManager chat session and, whether that succeeds or fails, clears the cache
 * and the stored "STATE" preference. Finally it returns result code 101 to the caller.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	private ImageView fanhui;
	/**
	 * Tappable rows of the settings list; each one's click action is set up in initListener.
	 */
	private RelativeLayout setting_guangyu, setting_resetpassword, setting_suggest,
			setting_denglv, setting_clear;
	private TextView huancunTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initListener();
		//缓存
		try {
			// Shows the cache size when the screen opens. Any exception from measuring it is
			// caught so the screen still loads, leaving the label unchanged.
			huancunTextView.setText(PublicClass.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		this.fanhui = (ImageView) findViewById(R.id.fanhui);
		this.setting_guangyu = (RelativeLayout) findViewById(R.id.setting_guangyu);
		this.setting_resetpassword = (RelativeLayout) findViewById(R.id.setting_resetpassword);
		this.setting_suggest = (RelativeLayout) findViewById(R.id.setting_suggest);
		this.setting_denglv = (RelativeLayout) findViewById(R.id.setting_denglv);
		this.setting_clear = (RelativeLayout) findViewById(R.id.setting_clear);
		this.huancunTextView = (TextView) findViewById(R.id.activity_setting_huancun);
	}

	private void initListener() {
		this.fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row acts only when PublicClass.isFastClick() returns false; the back arrow
				// closes the screen.
				if (!PublicClass.isFastClick()) {
					SettingActivity.this.finish();
				}

			}
		});
		this.setting_guangyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					SettingActivity.this.startActivity(new Intent(
							SettingActivity.this, AboutActivity.class));
				}

			}
		});
		this.setting_resetpassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					SettingActivity.this.startActivity(new Intent(
							SettingActivity.this,
							ResetPasswordActivity.class));
				}

			}
		});
		this.setting_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					SettingActivity.this.startActivity(new Intent(
							SettingActivity.this,
							SuggestActivity.class));
				}

			}
		});
		this.setting_denglv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// Logging out goes straight to the server request, with no confirmation
					// dialog.
					api_logout();
				}
			}
		});
		this.setting_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()){
				// Clearing the cache asks first; "取消" (cancel) is given a null listener, so it
				// only closes the dialog.
				AlertDialog.Builder alertDialogbBuilder = new AlertDialog.Builder(SettingActivity.this)
						//设置标题
						.setTitle("提醒")
						//设置消息
						.setMessage("是否清空缓存")
						//设置确定按钮和响应事件
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Without braces, this guard applies to the whole try block that
								// follows.
								if (!PublicClass.isFastClick())
								try {
									// The toast is shown before clearing starts, so it appears
									// even if clearAllCache then throws into the catch below.
									Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
									PublicClass.clearAllCache(SettingActivity.this);
									// The cache size is read again after clearing so the label
									// shows the new size.
									huancunTextView.setText(PublicClass.getTotalCacheSize(SettingActivity.this));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("取消", null);
				alertDialogbBuilder.show();
				}
					

			}
		});
	}
	//退出登录
	private void api_logout() {
		// Sends a POST to the server's logout path under Config.url and handles the JSON reply in
		// the callback below.
		String url = Config.url + "/auth/logout";
    
		Request request = new Request.Builder().url(url).post(null).build();

		OkHttpClient client = DressupApplication.getApplication().getClient();
		client.newCall(request).enqueue(new Callback(){
			// Kept as a callback field so the error Runnable can read the state after onResponse
			// has set it.
			String state = "";
			@Override
			public void onFailure(final Request request, IOException e) {
				SettingActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						screenUtil Loading = new screenUtil();
						screenUtil.showAlert("网络不给力", true, SettingActivity.this);
					}
				});
				
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					Log.e(" JSONObject SettingActivity ", ""+js);
					state = js.getString("state");
					if(state.equals("0")){
						// The chat logout runs only after the server reports state "0"; its
						// callbacks then decide when the local session is cleared.
						EMChatManager.getInstance().logout(new EMCallBack() {				
							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SettingActivity.this,
											"退出登录成功", Toast.LENGTH_SHORT).show();
									// Runs on the UI thread: it clears the cache, blanks the saved
									// login state, sets the activity result and closes the screen,
									// in that order.
									PublicClass.clearAllCache(SettingActivity.this);
									SharedPreferences sp;
									// The "STATE" key in the private "userInfo" preferences is set
									// to an empty string here. commit() writes it synchronously
									// before the activity finishes.
									sp = getSharedPreferences("userInfo", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();// 获取编辑器
									editor.putString("STATE", "");
									editor.commit();
									Intent intent = new Intent();
									// Result code 101, with an empty intent, tells the activity
									// that started this screen that the user has logged out.
									setResult(101, intent);
									SettingActivity.this.finish();
									Log.e("   STATE  sp ", ""+sp.getString("STATE", "").toString());
								
									}
								});
							}

							@Override
							public void onError(int code, String message) {
								// A failed chat logout still runs the full local logout, so the
								// user is signed out on the device either way.
								onSuccess();
							}

							@Override
							public void onProgress(int progress, String status) {
							}

						});
					}else{
						runOnUiThread(new Runnable() {
						public void run() {
							// A non-zero state is converted to an integer code and shown as the
							// message from errorCode.getCodeString.
							String str=errorCode.getCodeString(Integer.parseInt(state));
							Toast.makeText(SettingActivity.this, ""+str,
									Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON, or a reply without a "state" key, is sent to the same path
					// as a network failure.
					onFailure(response.request(), new IOException(e));
				}
				
			}});
	}

	
}
