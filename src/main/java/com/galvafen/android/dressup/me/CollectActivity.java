/*
 * Shows a three-column grid of photos returned by the /front/get_collect endpoint and opens a
 * detail screen when one is tapped. onResume empties the shared photos list and calls api_collect.
 * Its OkHttp callback parses the reply on a background thread and builds a fresh list of maps
 * holding id, photo URL, width and height. On the UI thread it then copies that list into photos
 * and installs a new Adapter. The Adapter reads photos directly for its count and cells, so photos
 * is changed only on the UI thread, each time followed by a notify or a new adapter. Each cell
 * stores its position as its image's tag, which the shared click listener uses to look up the
 * photo id.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.home.showDetailActivity;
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

public class CollectActivity extends Activity {

    private ImageView comment_titlebar_right_image, titlebar_back;
    private GridView show_gridview;
    private Adapter adapter;
    /**
     * Backing list for the grid. It is replaced wholesale on the UI thread after each successful
     * fetch and emptied in onResume. Each entry maps id (Integer), photo (URL string), and width
     * and height (Integers).
     */
    private List<Map<String, Object>> photos = new ArrayList<>();
    private TextView titlebar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        // Views must be looked up before initListenter attaches the back handler to them.
        initView();
        initListenter();
    }

    private void initView() {
        comment_titlebar_right_image = (ImageView) findViewById(R.id.comment_titlebar_right_image);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        show_gridview = (GridView) findViewById(R.id.show_gridview);
    }

    private void initListenter() {
        titlebar_title.setText("我的收藏");
        // The back button is made visible here. It finishes the activity only when
        // PublicClass.isFastClick returns false, so a click it judges too quick is dropped.
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
    }

    /**
     * Posts to Config.url plus /front/get_collect with no form fields and handles the reply
     * asynchronously. It is called from onResume, so each return to this screen refetches.
     */
    private void api_collect() {
        String api = "/front/get_collect";
        String url = Config.url + api;

        RequestBody body = null;

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {

            // These are fields of the callback rather than locals so the UI-thread Runnables
            // created below can read state. They are overwritten on each loop pass and each
            // response.
            String state = "", photo = "", show = "";
            int id = -1, width = 0, height = 0;

            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp invokes this callback on a background thread, so the alert is posted to
                // the UI thread. JSON errors in onResponse are also routed here.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new screenUtil().showAlert("网络不给力", true, CollectActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = null;
                    try {
                        // The body is read once as a string. A reply that isn't a JSON object
                        // throws JSONException and ends in onFailure.
                        js = new JSONObject(response.body().string());
                        Log.e("JSONObject~ showActivity ", js + "JSON");
                        state = js.getString("state");

                        // A state of "0" is the success case. Any other value is parsed as an
                        // integer error code and mapped to a message through
                        // errorCode.getCodeString.
                        if (state.equals("0")) {
                            show = js.getString("show");

                            // show is read as a string and re-parsed as an array. Each element
                            // needs an integer id and a photo object with url, width and height. A
                            // missing key throws JSONException, which drops the partial list and
                            // shows the network alert.
                            JSONArray arry = new JSONArray(show);
                            // The list is built off the UI thread and swapped into photos only on
                            // it, so the adapter never sees a half-filled list.
                            final List<Map<String, Object>> list = new ArrayList<>();
                            for (int i=0; i<arry.length(); i++) {
                                id = arry.getJSONObject(i).getInt("id");
                                photo = arry.getJSONObject(i).getJSONObject("photo").getString("url");
                                width = arry.getJSONObject(i).getJSONObject("photo").getInt("width");
                                height = arry.getJSONObject(i).getJSONObject("photo").getInt("height");

                                Map<String, Object> map = new HashMap<>();
                                map.put("id", id);
                                map.put("photo", photo);
                                map.put("height", height);
                                map.put("width", width);
                                Log.e("1234567", photo + "");
                                list.add(map);
                                Log.e("1234567", list.get(i).get("photo") + "");
                            }
                            Log.e(" = =  = photo", list.size() + "");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    photos.clear();
                                    photos.addAll(list);
                                    // A new Adapter is created for each successful reply and set
                                    // on the grid, which then redraws every cell from photos.
                                    adapter = new Adapter(CollectActivity.this);
                                    show_gridview.setAdapter(adapter);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str = errorCode.getCodeString(Integer.parseInt(state));
                                    Toast.makeText(CollectActivity.this, str + "", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Wraps the parse error so malformed replies take the same path as network
                        // failures and show the network alert.
                        onFailure(response.request(), new IOException(e));
                    }
                } finally {

                }
            }

        });
    }

    /**
     * Grid adapter over the activity's photos list. getItem and getItemId return fixed values, so
     * the click listener finds items by the position stored in each image's tag instead.
     */
    class Adapter extends BaseAdapter {
        clickListener1 clickListener1 = new clickListener1();

        private LayoutInflater mInflater;

        public Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // View-holder reuse: a recycled convertView already carries its ViewHolder as its tag,
            // so only new cells are inflated and searched for the image.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_show, null);
                holder.img = (ImageView) convertView.findViewById(R.id.adapter_show_img);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            ViewGroup.LayoutParams layoutParams = holder.img.getLayoutParams();

            // Each cell is square, with a side of one third of the grid's current width minus
            // screenUtil.dip2px of 0. For a grid 1080 pixels wide the side is 360 pixels less that
            // offset.
            layoutParams.height = layoutParams.width = show_gridview.getWidth() / 3 - screenUtil.dip2px(CollectActivity.this, 0);

            holder.img.setLayoutParams(layoutParams);

            // The position is rebound on every call because recycled cells move between positions.
            // The single shared listener reads it back on click.
            holder.img.setTag(position);
            holder.img.setOnClickListener(clickListener1);

            Log.e("id1234567890",photos.get(position).get("id") + "======");
            Log.e("photo1234567890",photos.get(position).get("photo") + "======");
            int width = Integer.valueOf(photos.get(position).get("width").toString());
            int height = Integer.valueOf(photos.get(position).get("height").toString());
            // Downscale factor: the photo width divided by a third of the window width, using
            // integer division. With a 1080-pixel window (a third is 360) and a 1200x1600 photo,
            // beishu is 3 and Picasso resizes to 400x533. A 300-pixel-wide photo gives 0, which is
            // clamped to 1, so the photo keeps its size. Dividing both sides by the same factor
            // keeps the aspect ratio.
            int beishu = width / (DressupApplication.getApplication().getWindowWidth() / 3);
            if (beishu == 0) {
                beishu = 1;
            }
            // The image is fetched through the server's /map endpoint, with the stored photo URL
            // appended as the photo query value.
            Picasso.with(CollectActivity.this).
                    load(Config.url + "/map?photo=" + photos.get(position).get("photo")).resize(width / beishu, height / beishu).into(holder.img);

            return convertView;
        }

        /**
         * Opens showDetailActivity with the tapped photo's id as the photo_id extra. The Integer
         * cast relies on api_collect having stored id as an Integer.
         */
        class clickListener1 implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    int id = (Integer) photos.get((int) v.getTag()).get("id");
                    Log.e(" = =  showActivity ----", id + "");
                    Intent i = new Intent(CollectActivity.this, showDetailActivity.class);
                    i.putExtra("photo_id", id);
                    startActivity(i);
                }

            }

        }

        private final class ViewHolder {
            public ImageView img;
            public TextView text;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the grid before the refetch so old entries don't show while the request is in
        // flight. On the first resume adapter is still null, hence the check.
        photos.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        api_collect();
    }
}
