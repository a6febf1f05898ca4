/*
 * Lists the people returned by /front/fans with avatar, nickname and a follow toggle, and opens a
 * person's page when their row is tapped. onCreate installs one SetListAdapter over the shared
 * data list. onResume clears that list and calls fans_api, whose background callback builds a new
 * list and swaps it into data on the UI thread. Tapping a row's state text calls api_focus or
 * api_cel_focus depending on that row's focus string. A successful reply then flips that row's
 * focus in place and notifies the adapter, rather than refetching. Each row stores its position as
 * a tag, which the two shared listeners use to index data.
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
import android.widget.ImageView;
import android.widget.ListView;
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
import com.galvafen.android.dressup.home.showActivity;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;
import com.galvafen.android.dressup.widget.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends Activity {
    private ImageView fanhui;//返回

    /**
     * Created once in onCreate and kept for the activity's life. Every change to data is followed
     * by notifyDataSetChanged on it.
     */
    public SetListAdapter myadapter;
    private ListView fans_list;
    /**
     * Rows as maps: id, nick and focus are Strings, with focus holding "true" or "false". photo is
     * the avatar URL, and width and height are Integers. The list is only touched on the UI
     * thread.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        initView();
        initListenter();
        // The adapter must exist before onResume, which runs after onCreate and calls
        // notifyDataSetChanged on it.
        myadapter = new SetListAdapter(this, data);
        fans_list.setAdapter(myadapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the list before the refetch so stale rows don't show while the request is in
        // flight.
        data.clear();
        myadapter.notifyDataSetChanged();
        fans_api();
    }

    /**
     * Posts to /front/fans with no form fields. The reply is parsed in the callback below, off the
     * UI thread.
     */
    private void fans_api() {

        String API = "/front/fans";
        String url = Config.url + API;

        RequestBody body = null;

        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            // These are fields of the callback rather than locals so the UI-thread Runnable can
            // read state. They are reused on every loop pass.
            String state = "", id = "", photo = "", nick = "", focus = "";
            int width = 0, height = 0;

            @Override
            public void onFailure(final Request request, final IOException e) {
                // Logs the request and its cause, then shows the network alert on the UI thread.
                // Parse errors from onResponse arrive here too.
                runOnUiThread(new Runnable() {

                    public void run() {
                        Log.e("request", request.toString());
                        Log.e("e", e.toString());
                        new screenUtil().showAlert("网络不给力", true, FansActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(response.body().string());
                        Log.e("response.body",js.toString());
                        state = js.getString("state");
                        if (state.equals("0")) {
                            // The rows come from the array under the focus key. Each element needs
                            // string id, nick and focus values and a photo object with url, width
                            // and height. Any missing key throws JSONException, and the whole list
                            // is dropped in favour of the network alert.
                            JSONArray array = js.getJSONArray("focus");
                            final List<Map<String, Object>> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                id = array.getJSONObject(i).getString("id");
                                photo = array.getJSONObject(i).getJSONObject("photo").getString("url");
                                width = array.getJSONObject(i).getJSONObject("photo").getInt("width");
                                height = array.getJSONObject(i).getJSONObject("photo").getInt("height");
                                nick = array.getJSONObject(i).getString("nick");
                                focus = array.getJSONObject(i).getString("focus");

                                Map<String, Object> map = new HashMap<>();
                                map.put("id", id);
                                map.put("photo", photo);
                                map.put("nick", nick);
                                map.put("focus", focus);
                                map.put("height", height);
                                map.put("width", width);
                                list.add(map);
                            }
                            // The list is swapped in on the UI thread so the adapter only ever
                            // sees complete data.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    data.clear();
                                    data.addAll(list);
                                    myadapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Non-zero state values are parsed as integers and turned into
                                    // a message by errorCode.getCodeString.
                                    String str = errorCode.getCodeString(Integer.parseInt(state));
                                    Toast.makeText(FansActivity.this, str + "", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(response.request(), new IOException(e));
                    }
                } finally {

                }
            }
        });
    }


    private void initView() {
        fanhui = (ImageView) findViewById(R.id.fanhui);
        fans_list = (ListView) findViewById(R.id.fans_list);

    }

    private void initListenter() {
        //返回
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    finish();
                }

            }
        });

    }

    /**
     * 取消关注
     */
    private void api_cel_focus(int other_id, final int pos){

        // Sends user_id set to other_id to /api/not_focus. pos is the row index captured at click
        // time. On state "0" the row at that index gets focus "false" and the adapter redraws, so
        // getView shows the other label on its button.
        String api = "/api/not_focus";
        String url = Config.url + api;

        RequestBody body = new FormEncodingBuilder()
                .add("user_id",String.valueOf(other_id))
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
                    @Override
                    public void run() {
                        Log.e("request", request.toString());
                        new screenUtil().showAlert("网络不给力", true, FansActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(response.body().string());
                        state = js.getString("state");
                        if (state.equals("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FansActivity.this, "取消关注",Toast.LENGTH_SHORT).show();
                                    // Changing the map in place keeps the row's other fields.
                                    // notifyDataSetChanged makes getView choose the label from the
                                    // new focus value.
                                    data.get(pos).put("focus", "false");
                                    myadapter.notifyDataSetChanged();
                                }
                            });
                        }else{

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str = errorCode.getCodeString(Integer.parseInt(state));
                                    Toast.makeText(FansActivity.this, str+"", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed replies reuse the failure path and show the network alert.
                        onFailure(response.request(), new IOException(e));
                    }
                }finally {

                }
            }

        });
    }
    /**
     * 关注他TA
     */
    private void api_focus(int other_id, final int pos){

        // Counterpart of api_cel_focus for /api/focus: on state "0" it sets the row's focus to
        // "true". Example: tapping row 2, whose focus is "false", calls api_focus(id, 2). Success
        // sets that row's focus to "true", and the redraw switches its button text.
        String api = "/api/focus";
        String url = Config.url + api;

        RequestBody body = new FormEncodingBuilder()
                .add("user_id",String.valueOf(other_id))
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
                    @Override
                    public void run() {
                        Log.e("request", request.toString());
                        new screenUtil().showAlert("网络不给力", true, FansActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = null;
                    try {
                        js = new JSONObject(response.body().string());
                        state = js.getString("state");
                        if (state.equals("0")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FansActivity.this, "关注",Toast.LENGTH_SHORT).show();
                                    data.get(pos).put("focus", "true");
                                    myadapter.notifyDataSetChanged();
                                }
                            });
                        }else{

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String str = errorCode.getCodeString(Integer.parseInt(state));
                                    Toast.makeText(FansActivity.this, str+"", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(response.request(), new IOException(e));
                    }
                }finally {

                }
            }

        });
    }
    /**
     * Holds a row's looked-up views so recycled rows skip findViewById. It is stored as the row
     * view's tag.
     */
    private final class ViewHolder {
        public CircleImageView fans_touxiang;
        public TextView fans_name,fans_state;
        private RelativeLayout others_home;
    }

    class SetListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * One listener of each kind is shared by all rows. They tell rows apart by the position
         * tag set in getView.
         */
        clickListener1 clickListener1 = new clickListener1();
        clickListener2 clickListener2 = new clickListener2();

        public SetListAdapter(Context context, List<Map<String, Object>> data) {
            // The adapter reads the activity's data field directly for its count and rows. The
            // list argument is not kept.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_fans, null);
                holder.fans_touxiang = (CircleImageView) convertView.findViewById(R.id.fans_touxiang);
                holder.fans_name = (TextView) convertView.findViewById(R.id.fans_name);
                holder.fans_state = (TextView) convertView.findViewById(R.id.fans_state);
                holder.others_home = (RelativeLayout) convertView.findViewById(R.id.others_home);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tags are reset on every bind because recycled row views move to new positions.
            holder.others_home.setTag(position);
            holder.others_home.setOnClickListener(clickListener1);
            holder.fans_state.setTag(position);
            holder.fans_state.setOnClickListener(clickListener2);
            holder.fans_name.setText((CharSequence) data.get(position).get("nick"));
            // The avatar is loaded through the server's /map endpoint and resized to 100x100
            // pixels.
            Picasso.with(FansActivity.this).load(Config.url + "/map?photo=" + data.get(position).get("photo")).resize(100,100).into(holder.fans_touxiang);
            // The label depends only on the focus string: exactly "true" selects one text, and
            // anything else selects the other.
            if (data.get(position).get("focus").equals("true")){
                holder.fans_state.setText("取消关注");
            }else {
                holder.fans_state.setText("关注");
            }
            return convertView;
        }
        /**
         * Toggles follow state for the tapped row. The focus string is read with
         * Boolean.parseBoolean, so "true" in any case calls api_cel_focus and any other value
         * calls api_focus. The row id is stored as a String and parsed to int here, so a
         * non-numeric id throws NumberFormatException.
         */
        class clickListener2 implements View.OnClickListener{
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    int other_id = Integer.parseInt((String) data.get((int) v.getTag()).get("id"));
                    int pos = (int)v.getTag();

                    Boolean state = Boolean.parseBoolean((String) data.get((int) v.getTag()).get("focus"));
                    if(state) {
                        api_cel_focus(other_id, pos);
                    }else {
                        api_focus(other_id, pos);
                    }
                }
            }

        }

        /**
         * Opens showActivity for the tapped person, passing from set to "other" and the parsed id
         * under the use_id key.
         */
        class clickListener1 implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    int id = Integer.parseInt((String) data.get((int) v.getTag()).get("id"));
                    Intent i = new Intent(FansActivity.this, showActivity.class);
                    i.putExtra("from", "other");
                    i.putExtra("use_id", id);
                    startActivity(i);
                    Log.e("11111111 use_id ", id + "");
                }
            }

        }
    }
}
