/*
 * Final registration step: it reads a phone number and verification code from the launching
 * Intent, lets the user type a password twice, and posts all three to the server's verify
 * endpoint. Two text watchers hold each field to 20 characters. The finish button checks a minimum
 * of 6 and that both entries match before calling api_new_ID. A reply state of "0" opens
 * LoginActivity with the returned id and closes this screen. Any other state becomes a message
 * through errorCode, and network or parse failures show an alert.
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

import com.squareup.okhttp.Call;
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

/**
 * 设置密码
 */
public class RegisterSetPWActivity extends Activity {
    private ImageView fanhui;
    private EditText register_setpw, register_resetpw;
    private Button btn_register_finish;
    /**
     * Filled from the Intent in onCreate and sent as a form field with the password; empty until
     * then.
     */
    private String phone = "";
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpw_verification);
        initView();
        initLisenter();

        Intent i = this.getIntent();
        // Calls getExtras() directly, so the launching Intent must carry an extras bundle with
        // "phone" and "code". The listeners only use these values after user input, so reading
        // them after initLisenter is enough.
        phone = i.getExtras().getString("phone");
        code = i.getExtras().getString("code");

    }

    private void initView() {
        fanhui = (ImageView) this.findViewById(R.id.fanhui);
        register_setpw = (EditText) this.findViewById(R.id.register_setpw);
        register_resetpw = (EditText) this.findViewById(R.id.register_resetpw);
        btn_register_finish = (Button) this.findViewById(R.id.btn_register_finish);
    }

    private void initLisenter() {
        //返回
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that PublicClass.isFastClick() flags are ignored, so a quick repeat tap
                // does not run the back action again.
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });

        register_setpw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a reference to the field's text from before each edit; afterTextChanged
                // measures this held sequence to decide whether the input went past 20 characters.
                temp1 = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart1 = register_setpw.getSelectionStart();
                editEnd1 = register_setpw.getSelectionEnd();
                // Example: typing a 21st character with the cursor at the end gives selection
                // start = end = 21, so delete(20, 21) removes that character, the field is reset
                // to 20 characters, and the cursor moves to the end.
                if (temp1.length() > 20) {
                    Toast.makeText(RegisterSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
                    s.delete(editStart1 - 1, editEnd1);
                    register_setpw.setText(s);
                    register_setpw.setSelection(register_setpw.getText().length());
                }
            }
        });
        register_resetpw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp3 = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 20-character limit as the first field, using its own
                // temp3/editStart3/editEnd3 state so the two watchers never share values.
                editStart3 = register_resetpw.getSelectionStart();
                editEnd3 = register_resetpw.getSelectionEnd();
                if (temp3.length() > 20) {
                    Toast.makeText(RegisterSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
                    s.delete(editStart3 - 1, editEnd3);
                    register_resetpw.setText(s);
                    register_resetpw.setSelection(register_resetpw.getText().length());
                }
            }
        });
        //完成
        btn_register_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    // Both fields must hold at least 6 characters; the upper limit of 20 is kept
                    // by the watchers, so only the lower bound is checked here.
                    if (register_setpw.getText().length() < 6 || register_resetpw.getText().length() < 6) {
                        Toast.makeText(RegisterSetPWActivity.this, "密码长度为：6-20 位 ", Toast.LENGTH_SHORT).show();
                    } else {
                        // Compares the full strings. For example, "abc123" and "abc124" both pass
                        // the length check but fail here, so the mismatch toast is shown and no
                        // request is sent.
                        if (register_setpw.getText().toString().equals(register_resetpw.getText().toString())) {
                            api_new_ID();
                        } else {
                            Toast.makeText(RegisterSetPWActivity.this, "两次密码输入不一样，请重新输入。 ", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    /**
     * Watcher state for the first password field: the text before the latest edit and the
     * selection bounds read after it.
     */
    private CharSequence temp1;
    private int editStart1;
    private int editEnd1;

    /**
     * The same watcher state for the confirmation field.
     */
    private CharSequence temp3;
    private int editStart3;
    private int editEnd3;

    /**
     * Sends phone, the first field's password and code as a form POST to Config.url +
     * "/api/verify" on the shared application client. The call is queued asynchronously, so every
     * UI change in the callbacks is posted back with runOnUiThread.
     */
    private void api_new_ID() {
        String url = Config.url + "/api/verify";
        RequestBody body = new FormEncodingBuilder()
                .add("phone", phone)
                .add("password", register_setpw.getText().toString())
                .add("code", code)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = DressupApplication.getApplication().getClient().newCall(request);
        call.enqueue(new Callback() {
            // Held on the callback instance so the Runnables posted to the UI thread can read the
            // parsed state and id.
            String state = "";
            int id = -1;

            @Override
            public void onFailure(Request request, IOException e) {
                // The callback runs off the main thread, so the alert is shown through
                // runOnUiThread.
                RegisterSetPWActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("request", request.toString());
                        screenUtil mscreentUtil = new screenUtil();
                        mscreentUtil.showAlert("网络不给力", true, RegisterSetPWActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e(" JSONObject RegisterSetPWActivity ", "" + js);
                    state = js.getString("state");
                    // "0" marks success; any other state is parsed as an integer and looked up
                    // through errorCode for the toast text.
                    if (state.equals("0")) {
                        id = js.getInt("id");
                        RegisterSetPWActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Intent i = new Intent(RegisterSetPWActivity.this, LoginActivity.class);
                                // The account id from the reply is passed to LoginActivity under
                                // the "id" extra, and finish() removes this screen from the back
                                // stack.
                                i.putExtra("id", id);
                                startActivity(i);
                                Toast.makeText(RegisterSetPWActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } else {
                        RegisterSetPWActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                String message = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(RegisterSetPWActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON or has no "state" is wrapped in an
                    // IOException and sent to onFailure, so it ends in the same network alert.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

}
