/*
 * Lets the user sign in with phone and password, and links to password reset and registration. A
 * non-empty pair is posted as a form to "/auth/login". On state "0" the returned id and
 * hx_username go into the "userInfo" preferences with STATE set to "1", the value MainActivity
 * checks to skip login, and MainActivity then replaces this screen. Other states appear as a toast
 * through errorCode, and network or JSON failures as an alert.
 */
package com.galvafen.android.dressup.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.MainActivity;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private EditText login_phone, login_password;
	private Button btn_login;
	private TextView login_forget, login_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initLisenter();
	}

	private void initView() {
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		login_forget = (TextView) findViewById(R.id.login_forget);
		login_register = (TextView) findViewById(R.id.login_register);
	}

	private void initLisenter() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// Only emptiness is checked here; anything else is judged by the server and
					// reported through its state code.
					if (login_phone.getText().length() == 0 || login_password.getText().length() == 0) {
						Toast.makeText(LoginActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
					} else {
						api_login();
					}
				}
			}
		});
		//忘记密码
		login_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					startActivity(new Intent(LoginActivity.this, ForgetPWActivity.class));
				}
			}
		});
		//注册
		login_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				}
			}
		});
	}

	private void api_login() {
		String url = Config.url + "/auth/login";
		RequestBody body = new FormEncodingBuilder()
				.add("phone", login_phone.getText().toString())
				.add("password", login_password.getText().toString())
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
			// Held on the callback object so the error Runnable can read the state later on the UI
			// thread.
			String state = "";

			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						screenUtil.showAlert("网络不给力", true, LoginActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					Log.e("JSONObject~ LoginActivity ", js + "JSON");
					state = js.getString("state");
					if (state.equals("0")) {
						SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
						editor.putString("ID", js.getString("id"));
						editor.putString("HX_USERNAME", js.getString("hx_username"));
						editor.putString("STATE", "1");
						// commit writes synchronously before MainActivity starts, so its STATE
						// check already sees "1"; this runs on OkHttp's background thread, so the
						// blocking write does not stall the UI.
						editor.commit();
						runOnUiThread(new Runnable() {
							public void run() {
								startActivity(new Intent(LoginActivity.this, MainActivity.class));
								// finish removes the login screen so back from MainActivity does
								// not return here.
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								String message = errorCode.getCodeString(Integer.parseInt(state));
								Toast.makeText(LoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing "id" or "hx_username" throws before commit, so nothing is saved
					// and the user only sees the alert.
					onFailure(response.request(), new IOException(e));
				}
			}
		});
	}
}
