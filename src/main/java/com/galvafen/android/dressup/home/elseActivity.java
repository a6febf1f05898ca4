/*
 * Fetches a list of websites from the server's /front/other endpoint and shows each one as an
 * image with a name in a grid. Tapping a cell opens WebviewShopActivity with that site's url. The
 * network callback fills data_img on a worker thread, then creates and attaches the Adapter on the
 * UI thread. Both the Adapter and the click listener read from that list by position. A non-zero
 * state shows the error text from errorCode, and a network or parse failure shows an alert.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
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

public class elseActivity extends Activity{

    private ImageView titlebar_back;
    private TextView titlebar_title;
    private Adapter adapter;

    private List<Map<String, Object>> data_img = new ArrayList<>();
    private GridView else_gridview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_else);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        else_gridview = (GridView) findViewById(R.id.else_gridview);

        initListener();
    }

    /**
     * Besides setting up listeners, this starts the only fetch the screen makes; nothing calls it
     * again later.
     */
    private void initListener(){
        titlebar_title.setText("其 他");
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });

        else_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads straight from data_img because the Adapter's getItem returns null. Each
                // map holds the "photo", "text" and "url" keys set in the response handler.
                String url = data_img.get(position).get("url").toString();

                Intent i = new Intent(elseActivity.this, WebviewShopActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        });
        api_other();
    }

    private void api_other() {
        String url = Config.url + "/front/other";

        Request request = new Request.Builder()
                .url(url)
                .post(null)
                .build();

        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {

            // Scratch fields reused by every pass of the loop. state is read again later, inside
            // the UI runnable of the error branch.
            String state = "";
            String url = "";
            String photo = "";
            String name = "";

            @Override
            public void onFailure(final Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request", request.toString());
                        Log.e("e", e.toString());
                        screenUtil.showAlert("网络不给力", true, elseActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("JSONObject~~~~~", js + "JSON");
                    state = js.getString("state");

                    if (state.equals("0")) {
                        JSONArray array_website = js.getJSONArray("website");
                        // Each entry needs url, name and a photo object with url. A missing key
                        // raises JSONException, which goes to onFailure so an alert shows; entries
                        // parsed before the failing one stay in data_img.
                        for (int i = 0; i < array_website.length(); i ++) {
                            url = array_website.getJSONObject(i).getString("url");
                            name = array_website.getJSONObject(i).getString("name");
                            photo = array_website.getJSONObject(i).getJSONObject("photo").getString("url");

                            Map<String, Object> map = new HashMap<String, Object>();

                            map.put("photo",photo);
                            map.put("text", name);
                            map.put("url",url);
                            data_img.add(map);
                        }
                        // The adapter is created only after the whole list is filled, so the grid
                        // appears at once with every entry.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new Adapter(elseActivity.this);
                                else_gridview.setAdapter(adapter);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The state string is converted to an integer code, which
                                // errorCode.getCodeString turns into message text.
                                String str = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(elseActivity.this, ""+str, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public Adapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data_img.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled cell's ViewHolder from its tag, so findViewById runs only when a new
         * cell is inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_else, null);
                holder.img = (ImageView) convertView.findViewById(R.id.adapter_else_img);
                holder.text = (TextView) convertView.findViewById(R.id.adapter_else_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.text.setText((String) data_img.get(position).get("text"));
            // The stored photo path becomes the photo query parameter of Config.url + "/map", the
            // same way the show grid builds its image urls.
            Picasso.with(elseActivity.this)
                    .load(Config.url + "/map?photo="
                            + data_img.get(position).get("photo"))
                    .into(holder.img);

            return convertView;
        }
        private final class ViewHolder {
            public ImageView img;
            public TextView text;
        }
    }
}
