/*
 * Second step of password recovery. It takes the phone number and SMS code passed from
 * ForgetPWActivity and has the user type a new password twice. Each password field has a
 * TextWatcher that removes a typed character once the text passes 20 characters. The finish button
 * needs at least 6 characters in both fields and identical text before it posts phone, password
 * and code to the reset endpoint. A success reply opens LoginActivity with the id the server
 * returns and closes this screen. Other states are turned into messages through errorCode, and
 * network or JSON failures show a generic alert.
 */
package com.galvafen.android.dressup.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWSetPWActivity extends Activity{
	private ImageView fanhui;
	private EditText forget_resetpw,forget_setpw;
	private String phone ="",code="";
	private Button btn_forget_finish;
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_findpw_verification);
			initView();
			initLisenter();
			// The extras are read in onCreate, so phone and code are set before any tap can reach
			// api_resetPassword.
			phone = getIntent().getExtras().getString("phone");
			code = getIntent().getExtras().getString("code");
		}
	  
	  
		/*
		 * 控件初始化
		 * */
		private void initView() {
			fanhui =(ImageView)findViewById(R.id.fanhui);
			forget_resetpw = (EditText)findViewById(R.id.forget_resetpw);
			forget_setpw = (EditText)findViewById(R.id.forget_setpw);
			btn_forget_finish = (Button)findViewById(R.id.btn_forget_finish);
		}
		/*
		 *监听注册
		 * */
		private void initLisenter() {
			fanhui.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!PublicClass.isFastClick()) {
					ForgetPWSetPWActivity.this.finish();//结束当前页面
				}
				}
			});
			// Watches the first password field, using temp1, editStart1 and editEnd1.
			forget_setpw.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// Keeps the text as it stands before the edit, for the length check in
					// afterTextChanged.
					temp1 = s;
				}
				
				public void afterTextChanged(Editable s) {
					editStart1 = forget_setpw.getSelectionStart();
					editEnd1 = forget_setpw.getSelectionEnd();
					if (temp1.length() > 20) {
						Toast.makeText(ForgetPWSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT)
								.show();
						// Removes the character just before the cursor. For example, typing a 21st
						// character at the end puts the cursor at 21, and delete(20, 21) drops it.
						// The cursor is then moved to the end of the remaining text.
						s.delete(editStart1 - 1, editEnd1);
						forget_setpw.setText(s);
						forget_setpw.setSelection(forget_setpw.getText().length());
					}
				}
			 });
	    // Same limit for the confirmation field, using its own temp3, editStart3 and editEnd3 so
	    // the two watchers do not share state.
	    forget_resetpw.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					temp3 = s;
				}
				
				public void afterTextChanged(Editable s) {
					editStart3 = forget_resetpw.getSelectionStart();
					editEnd3 = forget_resetpw.getSelectionEnd();
					if (temp3.length() > 20) {
						Toast.makeText(ForgetPWSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT)
								.show();
						s.delete(editStart3 - 1, editEnd3);
						forget_resetpw.setText(s);
						forget_resetpw.setSelection(forget_resetpw.getText().length());
					}
				}
			 });
		    btn_forget_finish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!PublicClass.isFastClick()) {
						// Only the lower bound is checked here, because the watchers already hold
						// the upper bound; "abc12" (5 characters) in either field is rejected.
						if((forget_setpw.getText().length()<6)||(forget_resetpw.getText().length()<6))
						{
							Toast.makeText(ForgetPWSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT)
							.show();
						}
						else
						{
							// The comparison is exact and case-sensitive, so "Abc123" and "abc123"
							// count as different.
							if(forget_setpw.getText().toString().equals(forget_resetpw.getText().toString()))
							{
								 api_resetPassword();
							}
							else{
								Toast.makeText(ForgetPWSetPWActivity.this, "两次密码输入不一样，请重新输入。 ", Toast.LENGTH_SHORT)
								.show();
							}
                        }						
					}
				}
			});
		}
		
		/**
		 * Cursor positions and pre-edit text shared between each watcher's callbacks: set 1
		 * belongs to forget_setpw and set 3 to forget_resetpw.
		 */
		private int editStart1 ; // 光标开始位置
		private int editEnd1 ; // 光标结束位置
		private CharSequence temp1;
		private int editStart2 ; // 光标开始位置
		private int editEnd2 ; // 光标结束位置
		private CharSequence temp2;
		private int editStart3 ; // 光标开始位置
		private int editEnd3 ; // 光标结束位置
		private CharSequence temp3;
		
		
		/**
		 * Only forget_setpw is sent as the password; the button has already checked that
		 * forget_resetpw matches it.
		 */
		private void api_resetPassword() {
	    	String url = Config.url + "/api/resetPassword";
	    	RequestBody body = new FormEncodingBuilder()
            .add("phone", phone)
            .add("password", forget_setpw.getText().toString())
            .add("code",code)
            .build();
	    	Request request = new Request.Builder()
	    	.url(url)
	    	.post(body)
	    	.build();
	    	DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback(){

				// These are fields of the callback, not locals, so the Runnables posted below can
				// read them after they are assigned.
				private String state = "";
				private int id =-1;
				@Override
				public void onFailure(final Request request,IOException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Log.e("request",request.toString());
							screenUtil su = new screenUtil();
							su.showAlert("网络不给力", true, ForgetPWSetPWActivity.this);
						}
					});
				}

				@Override
				public void onResponse(Response response) throws IOException {
					 try {
     				JSONObject js = new JSONObject(response.body().string());
    				Log.e(" JSONObject ForgetPWSetPWActivity ", ""+ js);
    				state = js.getString("state");
    				if (state.equals("0")) {
                      // id is read only when state is "0", so error replies need not carry it.
                      id = js.getInt("id");
    					runOnUiThread(new Runnable() {
    						public void run() {
    							
    							// LoginActivity receives the server's id under the key "id".
    							Intent i = new Intent(ForgetPWSetPWActivity.this,LoginActivity.class);
    		                    i.putExtra("id",id);	
    		                    startActivity(i);
    							Toast.makeText(ForgetPWSetPWActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
    							// Closes this screen after starting LoginActivity;
    							// ForgetPWActivity is not finished here.
    							ForgetPWSetPWActivity.this.finish();
							}
    						});
    				}
    				else
    				{
    					runOnUiThread(new Runnable() {
    						public void run() {
    							
    							// A non-zero state is parsed as an int and mapped to a message by
    							// errorCode.getCodeString.
    							String str = errorCode.getCodeString(Integer.parseInt(state));
    							Toast.makeText(ForgetPWSetPWActivity.this, "" + str, Toast.LENGTH_SHORT).show();
							}
    						});
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    				// Malformed JSON, or a reply missing state or id, is routed to the same alert
    				// as a network failure.
    				onFailure(response.request(), new IOException(e));
    			}
				}
	    	});
	    }
}
