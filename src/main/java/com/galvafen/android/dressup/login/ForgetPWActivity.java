/*
 * First step of password recovery. The user enters a phone number and asks the server to text a
 * verification code. The user then types that code and moves on to the screen that sets the new
 * password. The code button checks the number with screenUtil.isMobile before posting it on the
 * application's shared OkHttp client. The reply arrives on a worker thread, so the callback posts
 * its toasts, alerts and countdown back with runOnUiThread. The next button only hands phone and
 * code to ForgetPWSetPWActivity; the server checks the code there.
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

public class ForgetPWActivity extends Activity{
	  private ImageView fanhui;
	  private Button btn_next,btn_code;
	  private EditText forgetPW_phone,forgetPW_password;
	  
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_findpassword);
		    // initView must run first because initLisenter attaches listeners to the views it
		    // looks up.
		    initView();
		    initLisenter();
		}

	/*
	 * 控件初始化
	 * */
	private void initView() {
		fanhui =(ImageView)findViewById(R.id.fanhui);
		forgetPW_phone = (EditText)findViewById(R.id.forgetPW_phone);
		forgetPW_password = (EditText)findViewById(R.id.forgetPW_password);
		btn_code = (Button)findViewById(R.id.btn_code);
		btn_next = (Button)findViewById(R.id.btn_next);
	}

	/*
	 * 监听注册
	 * */
	private void initLisenter() {
		    fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that PublicClass.isFastClick reports as too quick are ignored; the same
				// guard wraps every button here.
				if (!PublicClass.isFastClick()) {
                ForgetPWActivity.this.finish();//结束当前页面   
				}
			}
		    });
		    btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick()) {
					 // Only the length is checked: "12345" shows the error toast and "123456"
					 // opens the next screen. The code's value is judged by the server when the
					 // next screen sends it with the new password.
					 if(forgetPW_password.getText().length()!=6)
					 {
						 Toast.makeText(ForgetPWActivity.this, "验证码输入错误，请重新输入", Toast.LENGTH_SHORT).show();
					 }
					 else 
					 {	
						 Intent i = new Intent(ForgetPWActivity.this,ForgetPWSetPWActivity.class);
						 // The keys "phone" and "code" must match the ones read in
						 // ForgetPWSetPWActivity.onCreate; the phone number is not checked again
						 // on this path.
						 i.putExtra("phone",forgetPW_phone.getText().toString());
						 i.putExtra("code",forgetPW_password.getText().toString());
						 startActivity(i);
	                 }
				}
			}
		    });
		    btn_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  if (!PublicClass.isFastClick()) {
					forgetPW_phone.getText();
					Boolean isphone = screenUtil.isMobile(String.valueOf(forgetPW_phone.getText()));
					if(isphone)
					{
						api_getResetPasswordCode();
					}
					else
					{
						Toast.makeText(ForgetPWActivity.this, "手机号码输入错误，请重新输入。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		    });
	}
	
	
	/**
	 * Posts the phone field as form data to the reset-code endpoint and reacts to the JSON reply.
	 */
	private void api_getResetPasswordCode() {
    	String url = Config.url + "/front/getResetPasswordCode";
    	RequestBody body = new FormEncodingBuilder()
        .add("phone", String.valueOf(forgetPW_phone.getText()))
        .build();
    	Request request = new Request.Builder()
    	.url(url)
    	.post(body)
    	.build();
    	// enqueue returns at once, and the callbacks run later off the UI thread.
    	DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback(){

			private String state = "";
			@Override
			public void onFailure(Request request,IOException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						screenUtil su = new screenUtil();
						su.showAlert("网络不给力", true, ForgetPWActivity.this);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				 try {
     				JSONObject js = new JSONObject(response.body().string());
    				Log.e("JSONObject~ ForgetPWActivity ", js + "JSON");
    				// A state of "0" means the SMS was sent; any other state shows the server's
    				// own msg text.
    				state = js.getString("state");
    				if (state.equals("0")) {
    					
    					runOnUiThread(new Runnable() {
    						public void run() {
    							Toast.makeText(ForgetPWActivity.this, "短信验证码获取成功！" , Toast.LENGTH_SHORT).show();
    							// Passes btn_code with a total of 60000 ms and a tick of 1000 ms
    							// to TimeCount.
    							new TimeCount(btn_code, 60000, 1000).start();
							}
    						});
    				}
    				else
    				{
    					final String str = js.getString("msg");
    					runOnUiThread(new Runnable() {
    						public void run() {
    							Toast.makeText(ForgetPWActivity.this, "" + str, Toast.LENGTH_SHORT).show();
							}
    						});
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				// A body that is not JSON, or lacks state or msg, ends in the same network
    				// alert as a failed request.
    				onFailure(response.request(), new IOException(e));
    			}
			}
    	});
    }
	
}
