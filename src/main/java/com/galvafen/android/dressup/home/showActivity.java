/*
 * Shows one user's profile header and their posted shows in a grid, all loaded by a single POST to
 * "/front/user_index_page" for page 1 with up to 1000 rows. The user id comes from one of three
 * intent extras. The "from" extra picks the title: "home" gives a fixed title, anything else uses
 * the nickname once loaded. On success the callback fills the nickname, focus and fans counts and
 * a circular avatar, then swaps in the show photos; tapping a photo opens showDetailActivity with
 * its id.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秀场：用户信息与其秀
 */
public class showActivity extends Activity {
    private ImageView fanhui, show_user_photo;
    private TextView show_title, show_nick, show_focus, show_fans;
    private GridView show_gridview;
    private Adapter adapter;
    private List<Map<String, Object>> photos = new ArrayList<>();
    private int use_id = -1;
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        Intent i = getIntent();
        // Falls back through the extras in order: "use_id", then "comment_id", then
        // "comment_reply_id", then 0. Example: an intent holding only comment_id 7 yields 7.
        use_id = i.getIntExtra("use_id", i.getIntExtra("comment_id", i.getIntExtra("comment_reply_id", 0)));
        // Null when the extra is absent; every comparison puts the literal first, so null simply
        // counts as not from home.
        from = i.getStringExtra("from");
        initView();
        adapter = new Adapter();
        show_gridview.setAdapter(adapter);
        api_user_index();
    }

    private void initView() {
        fanhui = (ImageView) findViewById(R.id.fanhui);
        show_title = (TextView) findViewById(R.id.show_title);
        show_user_photo = (ImageView) findViewById(R.id.show_user_photo);
        show_nick = (TextView) findViewById(R.id.show_nick);
        show_focus = (TextView) findViewById(R.id.show_focus);
        show_fans = (TextView) findViewById(R.id.show_fans);
        show_gridview = (GridView) findViewById(R.id.show_gridview);
        // Set before loading so the fixed title appears at once; the load callback leaves it
        // untouched in this case.
        if ("home".equals(from)) {
            show_title.setText("我的秀场");
        }
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
        show_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!PublicClass.isFastClick()) {
                    Intent i = new Intent(showActivity.this, showDetailActivity.class);
                    i.putExtra("photo_id", (Integer) photos.get(position).get("id"));
                    startActivity(i);
                }
            }
        });
    }

    private void api_user_index() {
        String url = Config.url + "/front/user_index_page";
        RequestBody body = new FormEncodingBuilder()
                .add("user_id", String.valueOf(use_id))
                .add("page", String.valueOf(1))
                .add("rows", String.valueOf(1000))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            // Held on the callback so the error Runnable can read the code later on the UI thread.
            String state = "";

            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        screenUtil.showAlert("网络不给力", true, showActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("JSONObject~ showActivity ", js + "JSON");
                    state = js.getString("state");
                    if (state.equals("0")) {
                        JSONArray arry = js.getJSONArray("show");
                        final List<Map<String, Object>> list = new ArrayList<>();
                        for (int i = 0; i < arry.length(); i++) {
                            // Each show entry has its own id and a nested photo object with url,
                            // width and height.
                            JSONObject photo = arry.getJSONObject(i).getJSONObject("photo");
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", arry.getJSONObject(i).getInt("id"));
                            map.put("photo", photo.getString("url"));
                            map.put("width", photo.getInt("width"));
                            map.put("height", photo.getInt("height"));
                            list.add(map);
                        }
                        final String nick = js.getString("nick");
                        final String user_photo = js.getJSONObject("photo").getString("url");
                        // optInt gives 0 when a count is missing or not a number, while a missing
                        // nick or photo throws and ends in the failure alert.
                        final int focus = js.optInt("focus"), fans = js.optInt("fans");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!"home".equals(from)) {
                                    show_title.setText(nick + "的秀场");
                                }
                                show_nick.setText(nick);
                                show_focus.setText(String.valueOf(focus));
                                show_fans.setText(String.valueOf(fans));
                                // The avatar is asked for at 200x200 from the map endpoint, shows
                                // a default placeholder until loaded, and is cropped to a circle
                                // by CircleTransform.
                                Picasso.with(showActivity.this)
                                        .load(Config.url + "/map?photo=" + user_photo + "&width=200&height=200")
                                        .placeholder(R.drawable.morentouxiang)
                                        .transform(new CircleTransform())
                                        .into(show_user_photo);
                                // Replaced only here on the UI thread, so getCount and getView
                                // always see the same list.
                                photos.clear();
                                photos.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String str = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(showActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors end in the same network alert as failed requests.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = (ImageView) convertView;
            // Cells are squares half the window width; a reused view keeps the layout params set
            // when it was created.
            int size = DressupApplication.getApplication().getWindowWidth() / 2;
            if (img == null) {
                img = new ImageView(showActivity.this);
                img.setLayoutParams(new AbsListView.LayoutParams(size, size));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            int width = (Integer) photos.get(position).get("width");
            int height = (Integer) photos.get(position).get("height");
            // Integer downscale factor: a 1600-pixel-wide photo in a 540-pixel cell gives 2 and
            // loads at half size; a photo narrower than the cell gives 0, raised to 1 so it loads
            // at full size without a division by zero.
            int beishu = width / size;
            if (beishu == 0) {
                beishu = 1;
            }
            Picasso.with(showActivity.this).load(Config.url + "/map?photo=" + photos.get(position).get("photo"))
                    .resize(width / beishu, height / beishu).into(img);
            return img;
        }
    }
}
