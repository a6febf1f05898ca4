/*
 * Shows the signed-in user's nickname and round avatar, and opens InformationPhoneActivity from
 * the phone row. onCreate binds the views and listeners and then calls user_api. user_api posts
 * the "ID" stored in the "userInfo" preferences to /front/user_index_page on the shared client.
 * The reply is handled on the client's thread: on state "0" the nick and photo url are read there
 * and the views are filled through runOnUiThread. Otherwise the state number is turned into a
 * message by errorCode and shown in a toast, and malformed JSON falls back to the failure alert.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galvafen.android.dressup.adapter.CircleTransform;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class InformationActivity extends Activity {
    private ImageView fanhui, information_photo;
    private TextView information_nick;
    private RelativeLayout information_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        fanhui = (ImageView) findViewById(R.id.fanhui);
        information_photo = (ImageView) findViewById(R.id.information_photo);
        information_nick = (TextView) findViewById(R.id.information_nick);
        information_phone = (RelativeLayout) findViewById(R.id.information_phone);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PublicClass.isFastClick filters repeated presses; a press it reports as fast
                // does nothing.
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
        information_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    startActivity(new Intent(InformationActivity.this, InformationPhoneActivity.class));
                }
            }
        });
        // The reply's Runnables write to information_nick and information_photo, so the request is
        // sent only after every view field is bound.
        user_api();
    }

    private void user_api() {
        String url = Config.url + "/front/user_index_page";
        // With no stored ID the default empty string is sent as user_id.
        String id = getSharedPreferences("userInfo", MODE_PRIVATE).getString("ID", "");
        // Page 1 with 0 rows; this screen reads only the top-level "nick" and "photo" fields of
        // the reply.
        RequestBody body = new FormEncodingBuilder()
                .add("user_id", id)
                .add("page", String.valueOf(1))
                .add("rows", String.valueOf(0))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state = "";

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        screenUtil.showAlert("网络不给力", true, InformationActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("JSONObject~ InformationActivity ", js + "JSON");
                    state = js.getString("state");
                    if (state.equals("0")) {
                        // Both values are extracted before posting; a missing "nick" or
                        // "photo.url" throws JSONException and ends in the failure alert.
                        final String nick = js.getString("nick");
                        final String photo = js.getJSONObject("photo").getString("url");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                information_nick.setText(nick);
                                // The avatar URL is built from Config.url; photo "a.png" gives
                                // "<Config.url>/map?photo=a.png&width=200&height=200". The
                                // placeholder shows until the load finishes, and CircleTransform
                                // is applied to the loaded image.
                                Picasso.with(InformationActivity.this)
                                        .load(Config.url + "/map?photo=" + photo + "&width=200&height=200")
                                        .placeholder(R.drawable.morentouxiang)
                                        .transform(new CircleTransform())
                                        .into(information_photo);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The callback's state field is parsed to an int on the main
                                // thread and mapped to text by errorCode.getCodeString.
                                String str = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(InformationActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are routed through onFailure so the user gets the same network
                    // alert.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }
}
