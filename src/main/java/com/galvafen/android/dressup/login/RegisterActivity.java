/*
 * First step of sign-up. The user types a phone number and asks the server for an SMS code, then
 * types the code and moves on to RegisterSetPWActivity carrying both values. onCreate inflates the
 * layout, binds the views in initView, and only then wires the listeners in initLisenter. The code
 * request posts the phone to /front/getRegisterCode on the application's shared client. The reply
 * arrives on a worker thread, so each UI effect is posted back through runOnUiThread.
 */
package com.galvafen.android.dressup.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号与验证码
 */
public class RegisterActivity extends Activity {
	private ImageView fanhui;
	private Button btn_next, btn_code;
	private EditText register_phone, register_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		// The listeners are attached to the fields set in initView, so initView must run first;
		// swapping the two calls would hit null fields.
		initLisenter();
	}

	private void initView() {
		fanhui = (ImageView) findViewById(R.id.fanhui);
		register_phone = (EditText) findViewById(R.id.register_phone);
		register_code = (EditText) findViewById(R.id.register_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	private void initLisenter() {
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler first asks PublicClass.isFastClick; when that returns true the
				// press is ignored.
				if (!PublicClass.isFastClick()) {
					finish();
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// Only the length of the code is checked here, and the phone is not
					// re-validated, so "12345" shows the error toast while any 6 characters pass
					// on.
					if (register_code.getText().length() != 6) {
						Toast.makeText(RegisterActivity.this, "验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
					} else {
						// The phone and code travel as string extras keyed "phone" and "code".
						Intent i = new Intent(RegisterActivity.this, RegisterSetPWActivity.class);
						i.putExtra("phone", register_phone.getText().toString());
						i.putExtra("code", register_code.getText().toString());
						startActivity(i);
					}
				}
			}
		});
		btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					// The number must pass screenUtil.isMobile before any request is made, so a
					// mistyped number never reaches the network.
					if (screenUtil.isMobile(register_phone.getText().toString())) {
						api_getRegisterCode();
					} else {
						Toast.makeText(RegisterActivity.this, "手机号码输入错误，请重新输入。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * The phone text is read when the request is built, so edits made after this call do not
	 * change what is sent.
	 */
	private void api_getRegisterCode() {
		String url = Config.url + "/front/getRegisterCode";
		RequestBody body = new FormEncodingBuilder()
				.add("phone", register_phone.getText().toString())
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		// enqueue returns at once; both callbacks run on the client's thread, not the main thread.
		DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
			String state = "";

			@Override
			public void onFailure(Request request, IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						screenUtil.showAlert("网络不给力", true, RegisterActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// The whole body is parsed as one JSON object; "state" equal to "0" means
					// success, and any other value shows the server's "msg".
					JSONObject js = new JSONObject(response.body().string());
					Log.e("JSONObject~ RegisterActivity ", js + "JSON");
					state = js.getString("state");
					if (state.equals("0")) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RegisterActivity.this, "短信验证码获取成功！", Toast.LENGTH_SHORT).show();
								// On success a TimeCount is started on btn_code with a 60000 ms
								// total and a 1000 ms step.
								new TimeCount(btn_code, 60000, 1000).start();
							}
						});
					} else {
						// Read on the worker thread and made final so the posted Runnable can
						// capture it.
						final String str = js.getString("msg");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RegisterActivity.this, "" + str, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or lacks "state" or "msg", takes the same path as a
					// network failure, so the user sees the same alert.
					onFailure(response.request(), new IOException(e));
				}
			}
		});
	}
}
