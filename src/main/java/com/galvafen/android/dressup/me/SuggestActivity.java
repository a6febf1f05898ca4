/*
 * Lets the user type feedback and submit it as one form field to the server's opinion endpoint.
 * The submit button rejects text that is empty or only whitespace before calling api_opinion. That
 * method posts the text on OkHttp's background thread and passes the result back to the UI thread.
 * A reply state of "0" shows a success toast and closes the screen; other states show the message
 * from errorCode. Tapping the area around the edit box toggles the soft keyboard.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class SuggestActivity extends Activity {

	private ImageView fanhui;
	private RelativeLayout suggest_edit;
	private EditText suggest_text;
	private Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
		initLisenter();
	}
	
	private void initView(){
		this.fanhui = (ImageView) findViewById(R.id.fanhui);
		this.submit = (Button) findViewById(R.id.submit);
		this.suggest_text = (EditText) findViewById(R.id.suggest_text); 
		// Container around the feedback box; tapping it toggles the keyboard, as set up in
		// initLisenter.
		this.suggest_edit = (RelativeLayout) findViewById(R.id.suggest_edit); 
	}
	
	private void initLisenter(){
		this.fanhui.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick())
				{
					SuggestActivity.this.finish();
				}

			}
		});
		this.submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick())
				{
					// The check trims whitespace, but the text is sent untrimmed, so leading and
					// trailing spaces reach the server.
					if(suggest_text.getText().toString().trim().length()==0){
						Toast.makeText(SuggestActivity.this, "请输入...", Toast.LENGTH_SHORT).show();
					}else{
						api_opinion();
					}
				}
			}
		});
		this.suggest_edit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!PublicClass.isFastClick())
				{
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown, so repeated taps switch between the two.
					InputMethodManager imm = (InputMethodManager) SuggestActivity.this.getSystemService(SuggestActivity.this.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});
	}
	
//意见反馈
	private void api_opinion() {
		// Sends the feedback in a single "text" form field in a POST to the server's opinion path.
		String url = Config.url + "/front/opinion";
		OkHttpClient client = DressupApplication.getApplication().getClient();
		RequestBody formBody = new FormEncodingBuilder()
				.add("text",String.valueOf(suggest_text.getText()))
				.build();
		Request request = new Request.Builder()
                		  .url(url).post(formBody).build();
		
		client.newCall(request).enqueue(new Callback(){
			// A callback field, not a local, so the error Runnable can read the value that
			// onResponse stores.
			String state = "";
			@Override
			public void onFailure(final Request request, IOException e) {
				SuggestActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("request", request.toString());
						screenUtil Loading = new screenUtil();
						screenUtil.showAlert("网络不给力", true, SuggestActivity.this);
					}
				});
				
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject js = new JSONObject(response.body().string());
					state = js.getString("state");
					// State "0" is the only success value: the screen confirms and finishes. Any
					// other value is shown as an error and the typed text stays so the user can
					// retry.
					if(state.equals("0")){
						runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SuggestActivity.this, "提交成功",
									Toast.LENGTH_SHORT).show();
							SuggestActivity.this.finish();
						}
						});
					}else{
						runOnUiThread(new Runnable() {
						public void run() {
							// The state string is parsed as an integer and turned into a message
							// by errorCode.getCodeString.
							String str=errorCode.getCodeString(Integer.parseInt(state));
							Toast.makeText(SuggestActivity.this, ""+str,
									Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON parse error, or a missing "state" key, is wrapped as an
							// IOException and reported through onFailure, so the user sees the
							// same alert as for a network failure.
							onFailure(response.request(), new IOException(e));
						}
					}});
			}

}
