/*
 * Shows the user's wardrobe as a grid of photos with season labels, reloading the list from
 * "/front/wardrobe" each time the screen resumes. The OkHttp callback parses each entry into a map
 * of id, season, photo path, pixel size and a WardrobeMode built from its pointShows. It then
 * swaps the whole list into photos on the UI thread and notifies the adapter. Tapping a cell opens
 * EditWardrobeActivity with that entry's id, full image URL, size and WardrobeMode; error states
 * become a toast and network or parse failures an alert.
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
import android.widget.LinearLayout;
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
import com.galvafen.android.dressup.home.mode.WardrobeMode;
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
 * 我的衣橱
 */
public class WardrobeActivity extends Activity {
    private ImageView fanhui;
    private GridView wardrobe_gridview;
    private Adapter adapter;
    /**
     * Read by the adapter and the item click listener; changed only on the UI thread, so positions
     * always match getCount.
     */
    private List<Map<String, Object>> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wardrobe);
        fanhui = (ImageView) findViewById(R.id.fanhui);
        wardrobe_gridview = (GridView) findViewById(R.id.wardrobe_gridview);
        adapter = new Adapter();
        wardrobe_gridview.setAdapter(adapter);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
        wardrobe_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!PublicClass.isFastClick()) {
                    // position indexes photos directly because the adapter reports items in list
                    // order.
                    Map<String, Object> map = photos.get(position);
                    Intent i = new Intent(WardrobeActivity.this, EditWardrobeActivity.class);
                    i.putExtra("photo_id", (Integer) map.get("id"));
                    // The stored photo value is a path appended to the "/map?photo=" endpoint, the
                    // same URL the grid cells load.
                    i.putExtra("image_url", Config.url + "/map?photo=" + map.get("photo"));
                    i.putExtra("image_width", (Integer) map.get("width"));
                    i.putExtra("image_height", (Integer) map.get("height"));
                    i.putExtra("wardrobe", (WardrobeMode) map.get("wardrobe"));
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than once in onCreate lets changes made in
        // EditWardrobeActivity appear after returning.
        api_wardrobe();
    }

    private void api_wardrobe() {
        String url = Config.url + "/front/wardrobe";

        RequestBody body = null;

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            // Held on the callback object so the error Runnable, which runs later on the UI
            // thread, can read the state code set in onResponse.
            String state = "";

            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp calls back on a background thread, so every UI change is posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        screenUtil.showAlert("网络不给力", true, WardrobeActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("JSONObject~ WardrobeActivity ", js + "JSON");
                    state = js.getString("state");
                    // "0" means success; any other value is parsed as an integer and passed to
                    // errorCode for its message.
                    if (state.equals("0")) {
                        JSONArray arry = js.getJSONArray("wardrobe");
                        // Built off the UI thread and handed over whole, so the adapter never sees
                        // a half-filled list.
                        final List<Map<String, Object>> list = new ArrayList<>();
                        for (int i = 0; i < arry.length(); i++) {
                            JSONObject item = arry.getJSONObject(i);
                            JSONArray points = item.getJSONArray("pointShows");
                            List<Map<String, Object>> pointShows = new ArrayList<>();
                            for (int j = 0; j < points.length(); j++) {
                                Map<String, Object> point = new HashMap<>();
                                // Each point keeps x and y as doubles plus a name and url; the
                                // point maps of one entry are wrapped in a single WardrobeMode.
                                point.put("x", points.getJSONObject(j).getDouble("x"));
                                point.put("y", points.getJSONObject(j).getDouble("y"));
                                point.put("name", points.getJSONObject(j).getString("name"));
                                point.put("url", points.getJSONObject(j).getString("url"));
                                pointShows.add(point);
                            }
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", item.getInt("id"));
                            // A JSON null season becomes an empty string, so the cell text is
                            // blank rather than "null".
                            map.put("season", item.isNull("season") ? "" : item.getString("season"));
                            map.put("photo", item.getJSONObject("photo").getString("url"));
                            map.put("width", item.getJSONObject("photo").getInt("width"));
                            map.put("height", item.getJSONObject("photo").getInt("height"));
                            map.put("wardrobe", new WardrobeMode(pointShows));
                            list.add(map);
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                photos.clear();
                                photos.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String str = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(WardrobeActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed or incomplete body, such as one without a "photo" object, ends
                    // in the same alert as a network failure.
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
            // Every cell and its square image are half the window width wide.
            int size = DressupApplication.getApplication().getWindowWidth() / 2;
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(WardrobeActivity.this);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, AbsListView.LayoutParams.WRAP_CONTENT));
                ImageView img = new ImageView(WardrobeActivity.this);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(img, new LinearLayout.LayoutParams(size, size));
                // getView relies on this child order: the image at index 0 and the season text at
                // index 1.
                cell.addView(new TextView(WardrobeActivity.this));
            }
            ImageView img = (ImageView) cell.getChildAt(0);
            TextView season = (TextView) cell.getChildAt(1);
            season.setText((String) photos.get(position).get("season"));
            int width = (Integer) photos.get(position).get("width");
            int height = (Integer) photos.get(position).get("height");
            // Integer downscale factor so the loaded bitmap is near the cell width. Example: with
            // a 540-pixel cell, a 1600x1200 photo gives 1600 / 540 = 2 and loads at 800x600; a
            // 400-pixel-wide photo gives 0, raised to 1 so it loads at full size and the division
            // below never divides by zero.
            int beishu = width / size;
            if (beishu == 0) {
                beishu = 1;
            }
            Picasso.with(WardrobeActivity.this).load(Config.url + "/map?photo=" + photos.get(position).get("photo"))
                    .resize(width / beishu, height / beishu).into(img);
            return cell;
        }
    }
}
