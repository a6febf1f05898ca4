/*
 * Lets the user change the account password by entering the old password, a new one and a
 * confirmation of the new one, then posting the old and new values to the server. Three text
 * watchers cap the length of each field as the user types, and the confirm button checks the
 * minimum length and that both new entries match before it calls api_change_password. The request
 * runs on OkHttp's background thread, so each result is passed back with runOnUiThread before it
 * shows a toast or alert. A "state" of "0" in the JSON reply closes the screen, and any other
 * state is shown as an error message.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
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
import com.squareup.okhttp.OkHttpClient;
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

public class ResetPasswordActivity extends Activity {

	private ImageView fanhui;
	private Button btn_confirm;
	private EditText old_password;
	private EditText new_password;
	private EditText confirm_password;
	/**
	 * Each holds the text last seen by beforeTextChanged for one field (old, new, confirm), which
	 * afterTextChanged then uses for its length check.
	 */
	private CharSequence temp1,temp2,temp3;
	/**
	 * Cursor selection bounds read in afterTextChanged, one start/end pair per field, and used to
	 * remove the character just typed.
	 */
	private int editStart1 , editEnd1,editStart2 , editEnd2,editStart3 , editEnd3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		initView();
		initLisenter();
	}
	private void initView(){
		this.fanhui = (ImageView) findViewById(R.id.fanhui);
		this.btn_confirm = (Button) findViewById(R.id.btn_confirm);
		this.old_password = (EditText) findViewById(R.id.old_password); 
		this.new_password = (EditText) findViewById(R.id.new_password); 
		this.confirm_password = (EditText) findViewById(R.id.confirm_password);
	}
	
	private void initLisenter(){
		this.fanhui.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closes the screen only when PublicClass.isFastClick() returns false; the confirm
				// button uses the same guard.
				if (!PublicClass.isFastClick())
				{
					ResetPasswordActivity.this.finish();
				}

			}
		});
 //editText 内容长度监听 密码输入量监听
    old_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                temp1 = s;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read before trimming so that the character just before the
                // cursor, the one typed last, is the one removed.
                editStart1= old_password.getSelectionStart();
                editEnd1 = old_password.getSelectionEnd();
                // The old-password field is capped at 18 characters, while the two new-password
                // fields allow 20. For example, typing a 19th character at the end puts the cursor
                // at 19, delete(18, 19) removes it, and the field holds 18 characters again.
                if (temp1.length() > 18) {
                Toast.makeText(ResetPasswordActivity.this,
                        "密码长度为：6-18 位 ", Toast.LENGTH_SHORT).show();
                s.delete(editStart1 - 1, editEnd1);
                // setText runs this watcher again, but the text is now within the limit, so the
                // branch is not taken a second time. The cursor is then moved to the end because
                // setText resets it.
                old_password.setText(s);
                old_password.setSelection(old_password.getText().length());
                }
            }
        });

new_password.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            temp2 = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            editStart2= new_password.getSelectionStart();
            editEnd2 = new_password.getSelectionEnd();
            // Same trimming as the old-password field, but with a limit of 20 to match the range
            // in the message.
            if (temp2.length() > 20) {
            Toast.makeText(ResetPasswordActivity.this,
                    "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
            s.delete(editStart2 - 1, editEnd2);
            new_password.setText(s);
            new_password.setSelection(new_password.getText().length());
            }
        }
    });
confirm_password.addTextChangedListener(new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        temp3 = s;
    }
    @Override
    public void afterTextChanged(Editable s) {
        editStart3= confirm_password.getSelectionStart();
        editEnd3 = confirm_password.getSelectionEnd();
        // Uses the same 20-character cap as the new-password field, so both entries can hold the
        // same maximum-length password.
        if (temp3.length() > 20) {
        Toast.makeText(ResetPasswordActivity.this,
                "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
        s.delete(editStart3 - 1, editEnd3);
        confirm_password.setText(s);
        confirm_password.setSelection(confirm_password.getText().length());
        }
    }
});
		this.btn_confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick())
				{
					// Only the 6-character minimum is checked here, because the text watchers
					// already stop each field from going past its maximum. If any field is short,
					// the length message is shown instead of the match check.
					if(old_password.getText().length() >=6 && new_password.getText().length() >=6 && confirm_password.getText().length()>=6){
						// The confirmation must equal the new password exactly, compared as
						// strings; the old password is not compared with the new one.
						if(confirm_password.getText().toString().equals(new_password.getText().toString())){
							api_change_password();
						}else{
							Toast.makeText(ResetPasswordActivity.this, "两次密码输入不一样，请重新输入。 ", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ResetPasswordActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	private void api_change_password() {
		// Sends the old and new passwords as form fields in a POST to the server base URL in
		// Config.url.
		String url = Config.url + "/api/change_password";
		RequestBody formBody = new FormEncodingBuilder()
                .add("old_password", old_password.getText().toString())
			    .add("new_password", new_password.getText().toString())
			    .build();

		Request request = new Request.Builder()
                		  .url(url)
                		  .post(formBody)
                		  .build();
		// Uses the application's shared client, and enqueue returns at once, so the activity stays
		// responsive while the request is in flight.
		OkHttpClient client = DressupApplication.getApplication().getClient();
		client.newCall(request).enqueue(new Callback(){
			// Kept as a field of the callback rather than a local variable so the Runnables posted
			// later can read the parsed state.
			String state = "";
			@Override
			public void onFailure(final Request request, IOException e) {
				// OkHttp calls onFailure off the main thread, so the alert is shown through
				// runOnUiThread.
				ResetPasswordActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						screenUtil Loading = new screenUtil();
						screenUtil.showAlert("网络不给力", true, ResetPasswordActivity.this);
					}
				});
				
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					Log.e(" JSONObject ResetPasswordActivity ", ""+js);
					state = js.getString("state");
					// A state of "0" means success: the screen shows a confirmation toast and
					// finishes, returning to the caller.
					if(state.equals("0")){
						runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ResetPasswordActivity.this, "密码修改成功",
									Toast.LENGTH_SHORT).show();
							ResetPasswordActivity.this.finish();
							}
						});
					}else{
						runOnUiThread(new Runnable() {
						public void run() {
							// A non-zero state is parsed as an integer and turned into a message
							// by errorCode.getCodeString.
							String str=errorCode.getCodeString(Integer.parseInt(state));
							Toast.makeText(ResetPasswordActivity.this, ""+str,
									Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON, or has no "state" key, is handled like a
					// network failure, so the user sees the same alert.
					onFailure(response.request(), new IOException(e));
				}
				
			}});
	}

	
}
