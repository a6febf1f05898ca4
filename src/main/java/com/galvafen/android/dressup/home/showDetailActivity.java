/*
 * Shows one posted photo in detail: it loads the post, its tag points and its comments from the
 * server, lets the viewer like or collect it, and lets them write a comment or a reply. onCreate
 * binds the views and starts api_show_detail. That request's OkHttp callback parses on a
 * background thread and hands the results to the UI thread, which fills the header, the comment
 * list in data_comment read by the inner Adapter, and the tag overlay built by initPoints. The
 * like and collect calls change the shared flags have_like, have_collect and like_count only after
 * the server answers state "0". A successful comment triggers a full reload. Opening the comment
 * box disables the other controls, and boxmiss re-enables them.
 */
package com.galvafen.android.dressup.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.galvafen.android.dressup.Config;
import com.galvafen.android.dressup.DressupApplication;
import com.galvafen.android.dressup.KeyboardListenRelativeLayout;
import com.galvafen.android.dressup.LoadingDialog;
import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.TagTextRelativeLayout;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;
import com.galvafen.android.dressup.widget.CircleImageView;
import com.galvafen.android.dressup.widget.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one show, identified by the int extra photo_id; every request this class sends uses
 * that id as the show_id form field.
 */
public class showDetailActivity extends Activity {
    private TextView titlebar_title;
    private MyListView show_detial_lv;
    private ImageView comment_titlebar_right_image;
    private ImageView titlebar_back;
    private ImageView show_detail_img,show_detail_zanlike,img_float_add;
    private TextView show_detial_date_text,show_detail_yizan_count,show_detail_dianji_count;
    private CircleImageView show_detail_touxiang;
    private TextView show_detial_username,name,message_text_send;
    private RelativeLayout relative_user,view_delete;
    private View focus;
    private LoadingDialog dialog;
    /**
     * Cached copy of the server's collect flag. It is set from detail.collect on load and flipped
     * only after /api/collect or /api/not_collect returns state "0". The title-bar click reads it
     * to choose which of those two calls to make.
     */
    private Boolean have_collect=false;
    private Boolean have_like=false;
    /**
     * Stays -1 until the first detail load copies the server's like count. After that it is
     * adjusted locally by +1 or -1 on a successful like or unlike, without asking the server
     * again; for example 12 becomes 13 after api_like.
     */
    private int like_count=-1;
    /**
     * Author of the show, taken from detail.user_id and passed as the "use_id" extra when the
     * author row is tapped. It stays -1 if the detail never loaded.
     */
    private int user_id=-1;
    private RelativeLayout layout_send,layout_add_comment;
    /**
     * true when the comment box was opened from the floating add button, which means a top-level
     * comment. The send handler then posts with reply id 0 and clears the flag. Reply mode leaves
     * it false and relies on reply_id instead.
     */
    private Boolean float_flag = false;
    /**
     * User id of the comment author being replied to, set by the reply-row click; 0 means none. In
     * reply mode the send handler sends nothing while it is 0. It is not reset after a comment is
     * sent.
     */
    private int reply_id = 0;
    private EditText message_text;
    /**
     * Time in ms of the last back press that did not finish the activity; exit compares the
     * current time against it to apply the two-second double-press window.
     */
    private long exitTime=0;
    /**
     * Display size of the photo and of the tag layer. width_dp is derived from the screen width in
     * onCreate; height_dp is derived from width_dp and the photo's aspect ratio once the detail
     * arrives.
     */
    private float width_dp=0;
    private float height_dp=0;
    private int photo_id=-1;//传进来的photo_id

    /**
     * Tag points from pointShows, each a map with keys x and y (boxed Double), name and url. The
     * list is rebuilt on every load and read by initPoints.
     */
    private List<Map<String, Object>> data_points = new ArrayList<Map<String,Object>>();
    /**
     * Backing list of the Adapter. It is changed only on the UI thread, where it is replaced
     * wholesale from copy_data_comment just before notifyDataSetChanged.
     */
    private List<Map<String, Object>> data_comment = new ArrayList<Map<String,Object>>();
    /**
     * Staging list filled by the response callback on the OkHttp thread, so parsing never touches
     * the list the ListView is reading. Keys are comm_id, comm_value, comm_user_id,
     * comm_user_nick, comm_reply_user_id and comm_reply_user_nick.
     */
    private List<Map<String, Object>> copy_data_comment = new ArrayList<Map<String,Object>>();
    private Adapter adapter;
    /**
     * true while a detail request is in flight; the list's touch listener swallows every touch
     * while it is set.
     */
    private Boolean isPingluRefresh=false;
    private ProgressBar bs_pro;
    /**
     * Root layout that reports when the keyboard is shown or hidden; a hide event closes the
     * comment box through boxmiss.
     */
    KeyboardListenRelativeLayout relativeLayout;

    private TagTextRelativeLayout tagTextLayout;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_detail);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        show_detial_lv=(MyListView) findViewById(R.id.show_detial_lv);
        comment_titlebar_right_image=(ImageView) findViewById(R.id.comment_titlebar_right_image);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        show_detail_img=(ImageView) findViewById(R.id.show_detail_img);
        show_detial_date_text=(TextView) findViewById(R.id.show_detial_date_text);
        show_detail_yizan_count=(TextView) findViewById(R.id.show_detail_yizan_count);
        show_detail_dianji_count=(TextView) findViewById(R.id.show_detail_dianji_count);
        show_detail_touxiang=(CircleImageView) findViewById(R.id.show_detail_touxiang);
        show_detial_username=(TextView) findViewById(R.id.show_detial_username);
        show_detail_zanlike=(ImageView) findViewById(R.id.show_detail_zanlike);
        bs_pro = (ProgressBar) findViewById(R.id.bs_pro);
        relative_user=(RelativeLayout) findViewById(R.id.relative_user);
        layout_send=(RelativeLayout) findViewById(R.id.layout_send);
        layout_add_comment=(RelativeLayout) findViewById(R.id.layout_add_comment);
        img_float_add=(ImageView) findViewById(R.id.img_float_add);
        message_text_send=(TextView) findViewById(R.id.message_text_send);
        message_text=(EditText) findViewById(R.id.message_text);
        view_delete=(RelativeLayout) findViewById(R.id.view_delete);
        view_delete.setEnabled(false);//不可点击del,只有在调出键盘时可点击
        focus=findViewById(R.id.focus);
        relativeLayout= (KeyboardListenRelativeLayout) findViewById(R.id.keyboardRelativeLayout);
        tagTextLayout=(TagTextRelativeLayout)findViewById(R.id.tagtext_layout);
        /**
         * 获取屏幕宽度 转化成DIP像素
         */
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width in physical pixels. It is multiplied by density, 0.5 is added for rounding,
        // and the result goes through screenUtil.px2dp; the value px2dp returns is used as the
        // photo width. For a 1080 px screen at density 3, the value before px2dp is 3240.5.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        //获取实际像素
        width_dp = (width * getResources().getDisplayMetrics().density + 0.5f);
        width_dp = screenUtil.px2dp(this, width_dp);
        // A missing extra yields 0, and that 0 is then sent as show_id.
        photo_id=getIntent().getIntExtra("photo_id", 0);
        Log.e("====== image_id  ---", photo_id + "--");

        // The adapter is attached before the request starts, so the later notifyDataSetChanged has
        // a list to refresh. It begins with zero rows because data_comment is empty.
        adapter = new Adapter(this);
        show_detial_lv.setAdapter(adapter);//定义适配器
        // The loading dialog cannot be closed by touching outside it. The detail callback closes
        // it on success, on a non-zero state and on failure.
        dialog = new LoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The request starts before initListener wires the handlers. The handlers only read
        // fields, so taps that come before the response see the initial values, such as
        // have_collect false and user_id -1.
        api_show_detail();
        initListener();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // Only the hide state is handled. When the soft keyboard closes, the comment box collapses
        // and the disabled buttons are re-enabled, so dismissing the keyboard another way cannot
        // leave the screen locked.
        relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                switch (state) {
                    case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
                        boxmiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // While a load is running, returning true consumes every touch on the list. Item and reply
        // clicks therefore cannot read data_comment while it is about to be replaced.
        show_detial_lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //返回true时,代表事件处理者已经将事件处理完毕,其他监听器不会监听改事件
                //若点击时刷新中，无法点击事件
                if(isPingluRefresh){
                    return true;
                }else{
                    return false;
                }
            }
        });
        // Tapping a comment row only paints its background light gray; replies start from the
        // row's layout_reply view instead.
        show_detial_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击改变颜色
                view.setBackgroundColor(Color.rgb(234,234,234));
               }
        });
        tagTextLayout.setIsLock(true);

        // Of these callbacks only onLinkClick does anything: a tapped tag opens
        // WebviewShopActivity with the tag's link in the "url" extra. The create, move, change,
        // select and link-change callbacks are left empty on this screen.
        tagTextLayout.setOnTextTouchListener(new TagTextRelativeLayout.OnTextTouchListener() {
            @Override
            public void onTextCreate(double X_PERCENT, double Y_PERCENT,
                                     ViewGroup tagTexts, TextView textView) {

            }
            @Override
            public void onTextMoving(double X_PERCENT, double Y_PERCENT,
                                     ViewGroup tagTexts, TextView textView) {

            }
            @Override
            public void onTextMoveFinish(double X_PERCENT, double Y_PERCENT,
                                         ViewGroup tagTexts, TextView textView) {

            }

            @Override
            public void onTextChange(double X_PERCENT, double Y_PERCENT,
                                     ViewGroup tagTexts, TextView textView, String linkUrl) {

            }
            @Override
            public void onTagSelect(ViewGroup viewGroup,  TextView textView,
                                    ImageView imageView, String linkUrl) {

            }
            @Override
            public void onLinkClick(ViewGroup viewGroup, ImageView imageView, String linkUrl) {
                Intent i=new Intent(showDetailActivity.this,WebviewShopActivity.class);
                i.putExtra("url",linkUrl);
                startActivity(i);
            }

            @Override
            public void onLinkUrlChange(double X_PERCENT, double Y_PERCENT,
                                        ViewGroup tagTexts, TextView textView, String linkUrl) {

            }
        });
    }

    /**
     * Rebuilds the tag overlay from data_points. All existing tags are removed first, so a reload
     * does not add a second copy of each tag; then each point is added with its x and y values,
     * label and link. The Double casts rely on the maps built in the detail callback, where x and
     * y are stored as boxed doubles.
     */
    private void initPoints() {
        tagTextLayout.deleteAllTag();

        for(int i=0;i<data_points.size();i++){
            Double x = (Double) data_points.get(i).get("x");
            Double y=(Double) data_points.get(i).get("y");
            String name=(String) data_points.get(i).get("name");
            String url=(String) data_points.get(i).get("url");
            //顺序为xy百分比转tv在组件内的像素
           tagTextLayout.addText(x,y,name,url);
        }
    }

    /**
     * Inflates one add_shows view labelled with the given text, offsets it by X and Y pixels
     * through its top and left margins, and points the name field at its label. The returned view
     * is not attached to any parent here.
     */
    private View addView1(int X,int Y,String url) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View myView = LayoutInflater.from(this).inflate(R.layout.add_shows,null);
        name=(TextView) myView.findViewById(R.id.name);
        name.setText(url);
        lp.setMargins(X,Y,0,0);
        myView.setLayoutParams(lp);
        return myView;
    }

    //api 图片详情 ——>列表
    private void api_show_detail(){
        // Posts show_id with a limit of 1000 to /front/show_detail. The flag set here blocks list
        // touches until the callback clears it. This method is also called again after a
        // successful comment to reload the whole screen.
        isPingluRefresh=true;
        String url = Config.url + "/front/show_detail";
        RequestBody body = new FormEncodingBuilder()
                .add("show_id", String.valueOf(photo_id))
                .add("limit",String.valueOf(1000))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Each request gets a new Callback whose fields hold the parsed values. The header fields
        // are filled inside the first UI runnable, while the comm_ fields and the point fields are
        // filled on the OkHttp thread in the loops further down.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state = "";
            long in_time=-1;
            String user_nick = "";
            Object photo="";
            Object pointShows="";
            Object user_photo="";
            Object comments="";
            int read = -1;
            int like = -1;
            int comment = -1;
            int id = -1;
            int user_height = -1;
            int user_width = -1;
            int height = -1;
            int width = -1;
            Boolean collect=false;
            Boolean _like =false;
            int comm_id=-1;
            String comm_value="";
            int comm_user_id=-1;
            String comm_user_nick="";
            int comm_reply_user_id=-1;
            String comm_reply_user_nick="";
            double X=-1;
            double Y=-1;
            String name="";
            String url="";
            final int[] location = new int[2];
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failure: clears the loading flag, closes the dialog and the progress
                // bar, and shows an alert. All of this runs through runOnUiThread because OkHttp
                // calls back on a background thread. The JSON error path below also ends here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isPingluRefresh = false;
                        dialog.dismiss();
                        Log.e("request", request.toString());
                        bs_pro.setVisibility(View.GONE);
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onResponse(Response response) throws IOException {
                // Cleared on the OkHttp thread as soon as any response arrives, before the body is
                // parsed.
                isPingluRefresh = false;
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("JSONObject~ ```````showDetail ",js+"JSON");
                    state = js.getString("state");
                    // optJSONObject returns null rather than throwing when detail is missing or is
                    // not an object.
                    final JSONObject detail = js.optJSONObject("detail");
                    // State "0" means success; any other value is looked up in errorCode and shown
                    // as a toast.
                    if (state.equals("0")) {
                        // Header values are parsed and applied inside this UI runnable. A
                        // JSONException here is only printed: fields after the failing one keep
                        // their initial values, and the view updates below still run with them.
                        runOnUiThread(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                String big_photo_url="";
                                String user_photo_url="";
                                try {
                                    in_time=detail.getLong("in_time");
                                    user_nick=detail.getString("user_nick");
                                    // org.json returns the text "null" for a JSON null, so a
                                    // missing nickname is shown as empty rather than as the word
                                    // null.
                                    if(detail.getString("user_nick").equals("null")){
                                        user_nick= "";
                                    }
                                    read=detail.getInt("read");
                                    like=detail.getInt("like");
                                    comment=detail.getInt("comment");
                                    user_id=detail.getInt("user_id");
                                    id = detail.getInt("id");
                                    collect=detail.getBoolean("collect");
                                    _like=detail.getBoolean("_like");
                                    photo=detail.getString("photo");
                                    // photo is a nested object. getString returns its JSON text,
                                    // which is parsed again to read url, while width and height
                                    // are read from it as an object directly. user_photo is
                                    // handled the same way below.
                                    big_photo_url=new JSONObject((String) photo).getString("url");
                                    width = detail.getJSONObject("photo").getInt("width");
                                    height = detail.getJSONObject("photo").getInt("height");
                                    user_photo=detail.getString("user_photo");
                                    user_photo_url=new JSONObject((String) user_photo).getString("url");
                                    user_width = detail.getJSONObject("user_photo").getInt("width");
                                    user_height = detail.getJSONObject("user_photo").getInt("height");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                 // The server's collect and _like flags set both the cached
                                 // booleans used by the click handlers and the icon that is shown.
                                 if(collect == true){
                                     //已收藏
                                     have_collect=true;
                                     comment_titlebar_right_image.setImageResource(R.mipmap.yishoucang);
                                 }else {
                                     have_collect=false;
                                     comment_titlebar_right_image.setImageResource(R.mipmap.shoucang);
                                 }

                                if(_like == true){
                                    //已点赞
                                    have_like=true;
                                    show_detail_zanlike.setImageResource(R.mipmap.yizan);
                                }else {
                                    have_like=false;
                                    show_detail_zanlike.setImageResource(R.mipmap.zan);
                                }
                                // like_count takes the server count here, so later local
                                // increments and decrements start from it.
                                like_count=like;
                                show_detail_yizan_count.setText(String.valueOf(like));
                                show_detail_dianji_count.setText("点击量："+String.valueOf(read));
                                show_detial_username.setText(user_nick);
                                Log.e("int——time",in_time+"time");
                                // in_time is passed to screenUtil.formatDate as a long, together
                                // with a year-month-day pattern.
                                String time_result=screenUtil.formatDate("yyyy年MM月dd日 ",in_time);
                                Log.e("time_result",time_result+"time");
                                show_detial_date_text.setText(time_result);
                                /**
                                 * 设置图片展示总宽高
                                 */
                                height_dp=width_dp * height / width;
                                ViewGroup.LayoutParams imgLp = show_detail_img.getLayoutParams();
                                imgLp.height = (int) height_dp;
                                imgLp.width = (int) width_dp;
                                show_detail_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                /**
                                 * 标签层与图片同宽高
                                 */
                                ViewGroup.LayoutParams tagLp=tagTextLayout.getLayoutParams();
                                tagLp.height =(int)height_dp;

                                tagTextLayout.setWidth((int)width_dp);
                                tagTextLayout.setHeight((int)height_dp);

                                Log.e("height_dp img ",height_dp+" height_dp");
                                Log.e("width_dp img ",width_dp+" width_dp");
                                Log.e(" width_dp  img ",  ""+show_detail_img.getWidth());
                                Log.e(" height_dp  img ", "" + show_detail_img.getHeight());
                                // Avatar downscale factor: the source width divided by 140 in
                                // integer division. It is forced to at least 1 because it is a
                                // divisor just below. Picasso then requests twice the reduced
                                // size; for a 300 x 300 avatar, 300/140 = 2, so the request is
                                // 150*2 by 150*2, that is 300 by 300.
                                int beishu1=user_width/140;
                                if(beishu1==0){
                                    beishu1=1;
                                }
                                Picasso.with(showDetailActivity.this).load(Config.url+"/map?photo="+user_photo_url).resize((user_width/beishu1)*2, (user_height/beishu1)*2).into(show_detail_touxiang);
                                // Same scheme for the main photo, using the application's quarter
                                // width as the divisor. With width 1200, height 1600 and a quarter
                                // width of 270, 1200/270 = 4, so Picasso resizes to 300*2 by
                                // 400*2, that is 600 by 800. The image is loaded from /map with
                                // the photo url as its photo query parameter.
                                int beishu = width / DressupApplication.getApplication().getQuarterWidth();
                                if(beishu==0){
                                    beishu=1;
                                }
                                Picasso.with(showDetailActivity.this).load(Config.url + "/map?photo=" + big_photo_url).resize((width/beishu)*2, (height/beishu)*2).into(show_detail_img);
                            }
                        });
                        // From here on, the comment and point arrays are parsed on the OkHttp
                        // thread. getJSONArray throws if either key is missing, and that lands in
                        // the JSONException handler below.
                        Log.e("point comments",""+detail.getJSONArray("comments"));
                        Log.e("point pointShows",""+detail.getJSONArray("pointShows"));
                        //评论,循环赋值
                        Log.e(  "  comment ","11111111");
                        // Comments go into the staging copy only; the visible list is swapped on
                        // the UI thread later.
                        if(detail.getJSONArray("comments").length()!=0){
                            Log.e(  "  data_comment ",detail.getJSONArray("comments").length()+" = 222");
                            JSONArray comm=detail.getJSONArray("comments");
                            copy_data_comment.clear();
                            for(int i=0;i<comm.length();i++){
                                comm_id=comm.getJSONObject(i).getInt("id");
                                comm_value=comm.getJSONObject(i).getString("value");
                                comm_user_id=comm.getJSONObject(i).getInt("user_id");
                                comm_user_nick=comm.getJSONObject(i).getString("user_nick");
                                Log.e("comm_reply_user_id","comm_reply_user_id = "+comm_reply_user_id);
                                Log.e("comm_reply_user_id","comm_reply_user_id="+comm.getJSONObject(i).getString("reply_user_id"));
                                // A reply_user_id of JSON null becomes 0 with an empty nick. The
                                // adapter uses 0 to hide the reply label, and any other id is read
                                // with getInt together with its reply_user_nick.
                                if(comm.getJSONObject(i).getString("reply_user_id").equals("null")){
                                    comm_reply_user_id=0;
                                    comm_reply_user_nick="";
                                    Log.e("comm_reply_user_id"," null = "+comm_reply_user_id);
                                }else {
                                    comm_reply_user_id=comm.getJSONObject(i).getInt("reply_user_id");
                                    comm_reply_user_nick=comm.getJSONObject(i).getString("reply_user_nick");
                                    Log.e("comm_reply_user_id"," !null = "+comm_reply_user_id);
                                }
                                // One map per comment. Ids are stored as boxed Integers, which the
                                // adapter and the click listeners cast back to int.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("comm_id", comm_id);
                                map.put("comm_value", comm_value);
                                map.put("comm_user_id", comm_user_id);
                                map.put("comm_user_nick", comm_user_nick);
                                map.put("comm_reply_user_id",comm_reply_user_id);
                                map.put("comm_reply_user_nick",comm_reply_user_nick);
                                copy_data_comment.add(map);
                            }
                            Log.e(  "  data_comment ",copy_data_comment.size()+" = 2222");
                        }

                        //xy点击
                        data_points.clear();
                        if(detail.getJSONArray("pointShows").length()!=0){
                            JSONArray pointShows=detail.getJSONArray("pointShows");
                            for(int i=0;i<pointShows.length();i++){
                                // x and y are stored as the doubles received; initPoints passes
                                // them on to the tag layer.
                                X=pointShows.getJSONObject(i).getDouble("x");
                                Y=pointShows.getJSONObject(i).getDouble("y");
                                name=pointShows.getJSONObject(i).getString("name");
                                url=pointShows.getJSONObject(i).getString("url");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("x", X);
                                map.put("y", Y);
                                map.put("name",name);
                                map.put("url",url);
                                data_points.add(map);
                            }
                        }
                        // Posted after the header runnable from the same thread, so it runs second
                        // on the UI queue. It closes the dialog, swaps the staged comments into
                        // the adapter's list, refreshes the list and redraws the tags.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                data_comment.clear();
                                data_comment.addAll(copy_data_comment);
                                adapter.notifyDataSetChanged();
                                initPoints();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              dialog.dismiss();
                                              // state must be numeric text here; its int value
                                              // selects the message shown from errorCode.
                                              final String str = errorCode.getCodeString(Integer.parseInt(state));
                                              Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );    //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("  error  ",e+" not !!!!!!!");
                    onFailure(response.request(), new IOException(e));
                } finally {
                    // The progress bar is hidden after every response, whether parsing succeeded,
                    // returned an error state or threw.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bs_pro.setVisibility(View.GONE);
                        }
                    });
                }
            }

        });
    }


    /**
     * Wires the screen's click handlers and clears the title. Every handler wired here does
     * nothing when PublicClass.isFastClick() returns true.
     */
    private void initListener() {
        titlebar_title.setText("");
        //设置标题

        //收藏按钮
        comment_titlebar_right_image.setVisibility(View.VISIBLE);
        // The icon starts as not collected; the detail response replaces it with the server's
        // state.
        comment_titlebar_right_image.setImageDrawable(getResources().getDrawable(R.mipmap.shoucang));
        // The call made depends on have_collect, which changes only when a collect call succeeds.
        // A failed call therefore leaves both the icon and the flag as they were.
        comment_titlebar_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    if (have_collect) {
                        api_cel_collect();//取消收藏
                    } else {
                        api_collect();//收藏
                    }
                }
            }
        });
        //返回按钮
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!PublicClass.isFastClick()) {
                            finish();//结束此页面
                        }
                    }
                }
        );
        //zan
        show_detail_zanlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like or unlike is chosen from have_like; the shown count changes only when the
                // server answers state "0".
                if(!PublicClass.isFastClick()) {
                    if (have_like) {//已赞
                        api_cel_like();//取消点赞
                    } else {//未赞
                        api_like();//点赞
                    }
                }
            }
            });
        //个人中心
        relative_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    // Opens showActivity for the show's author, with "from" set to "other" and the
                    // author id under the key "use_id". The id is -1 if the detail has not loaded
                    // yet.
                    Intent i = new Intent(showDetailActivity.this, showActivity.class);
                    i.putExtra("from", "other");
                    i.putExtra("use_id", user_id);
                    startActivity(i);
                    Log.e("111111 user_id ", "" + user_id);
                }
            }
        });
        //悬浮+
        img_float_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    // Floating mode means a top-level comment. The add bar is swapped for the send
                    // bar, the text field gets focus and the keyboard is toggled on. The dismiss
                    // area becomes clickable, and the collect, back, like and author controls stay
                    // disabled until boxmiss runs.
                    float_flag = true ;//是悬浮
                    layout_add_comment.setVisibility(View.INVISIBLE);
                    layout_send.setVisibility(View.VISIBLE);
                    message_text.requestFocus();
                    InputMethodManager jp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 得到InputMethodManager的实例
                    jp.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    // 键盘的打开状态切换。键盘关，则打开输入法，否则，关闭输入法
                    view_delete.setEnabled(true);//可点击del
                    view_delete.setVisibility(View.VISIBLE);
                    comment_titlebar_right_image.setEnabled(false);
                    titlebar_back.setEnabled(false);
                    comment_titlebar_right_image.setEnabled(false);
                    show_detail_zanlike.setEnabled(false);
                    relative_user.setEnabled(false);//其余按钮为不可点击状态
                }
            }
        });
        //评论发送按钮
        message_text_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    // Empty text is rejected with a toast. Otherwise, floating mode sends a
                    // top-level comment with reply id 0 and leaves floating mode, while reply mode
                    // sends only when reply_id is non-zero. boxmiss runs before the request in
                    // both cases, so the controls are re-enabled without waiting for the server.
                    if(!(message_text.getText().toString()).equals("")) {
                        if (float_flag) {//是悬浮
                            boxmiss();
                            float_flag = false;
                            send_message(0);
                        } else {
                            if (reply_id != 0) {//非 悬浮
                                boxmiss();
                                send_message(reply_id);
                            }
                        }
                    }else{
                        Toast.makeText(showDetailActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Tapping the dismiss area closes the comment box without sending; the typed text stays in
        // the field.
        view_delete.setOnClickListener(new View.OnClickListener() {//点击del
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    boxmiss();//全部=可点击，del消失
                }
            }
        });
    }



    /**
     * Reads the text at send time, after boxmiss has run, which does not clear the field, and
     * passes it to api_comment with the reply id. An id of 0 produces a top-level comment and any
     * other id a reply.
     */
    private void send_message(int reply) {
        String message=message_text.getText().toString();
        Log.e(" message_text " ,""+message_text.getText().toString());
        Log.e("  message_text  ", "" + message);
        if(reply==0){
            api_comment(message,reply);
        }else{
            api_comment(message,reply);
        }
    }

    //api 评论
    private void api_comment(String value,int replay_ID){
        String url = Config.url + "/api/comment";
        Log.e("  value  ","value = "+value);
        RequestBody body;
        // reply_user_id is added to the form only for a non-zero id, so 0 never reaches the server
        // as a reply target.
        if(replay_ID==0){
            body = new FormEncodingBuilder()
                    .add("show_id",String.valueOf(photo_id))
                    .add("value", value)
                    .build();
        }else {
            body = new FormEncodingBuilder()
                    .add("show_id",String.valueOf(photo_id))
                    .add("value", value)
                    .add("reply_user_id", String.valueOf(replay_ID))
                    .build();
        }

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Only a state "0" answer changes the screen. It reloads the whole detail, clears the
        // text, restores the add bar and hides the keyboard. A non-zero state shows the errorCode
        // message and leaves the typed text in place; a JSON error is only printed.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state = "";
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request",request.toString());
                        Log.e("e",e.toString());
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(response.body().string());
                    Log.e("response.body",js.toString());
                    state = js.getString("state");
                    if (state.equals("0")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The new comment appears only through this full reload; nothing
                                // is inserted into data_comment locally.
                                api_show_detail();//刷新详情
                                Toast.makeText(showDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                message_text.setText("");
                                layout_send.setVisibility(View.INVISIBLE);
                                layout_add_comment.setVisibility(View.VISIBLE);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(message_text.getWindowToken(), 0);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              final String str = errorCode.getCodeString(Integer.parseInt(state));
                                              Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );    //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }



    //自定义adapter类
    class Adapter extends BaseAdapter
    {
        /**
         * One instance of each listener is shared by every row. Rows are told apart by the
         * position that getView stores in each clickable view's tag.
         */
        clickListener1 clickListener1 =new clickListener1();
        clickListener2 clickListener2 =new clickListener2();
        clickListener3 clickListener3 =new clickListener3();
        private LayoutInflater mInflater;
        public Adapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            // Row count follows data_comment, which changes only on the UI thread just before
            // notifyDataSetChanged.
            return data_comment.size();// 返回数组的长度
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
            // Holder pattern: a new row is inflated and its five child views are cached in a
            // ViewHolder set as the row's tag, while a recycled row reuses its holder. If the
            // recycled view's tag cannot be cast, a fresh row is inflated instead of failing.
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.adapter_show_detail, null);
                holder.comm_user_nick = (TextView) convertView
                        .findViewById(R.id.comm_user_nick);
                holder.comm_reply_nick= (TextView) convertView
                        .findViewById(R.id.comm_reply_nick);
                holder.comm_value = (TextView) convertView
                        .findViewById(R.id.comm_value);
                holder.comm_reply= (LinearLayout) convertView
                        .findViewById(R.id.comm_reply);
                holder.layout_reply= (LinearLayout) convertView
                        .findViewById(R.id.layout_reply);
                convertView.setTag(holder);
            } else {
                try {
                    holder = (ViewHolder) convertView.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(
                            R.layout.adapter_show_detail, null);
                    holder.comm_user_nick = (TextView) convertView
                            .findViewById(R.id.comm_user_nick);
                    holder.comm_reply_nick= (TextView) convertView
                            .findViewById(R.id.comm_reply_nick);
                    holder.comm_value = (TextView) convertView
                            .findViewById(R.id.comm_value);
                    holder.comm_reply= (LinearLayout) convertView
                            .findViewById(R.id.comm_reply);
                    holder.layout_reply= (LinearLayout) convertView
                            .findViewById(R.id.layout_reply);
                    convertView.setTag(holder);
                }
            }
            // Tags and listeners are set on every bind, not only at inflation, because a recycled
            // row may now show a different position. The listeners read that position back from
            // the tag.
            holder.comm_user_nick.setTag(position);
            holder.comm_reply_nick.setTag(position);
            holder.comm_user_nick.setOnClickListener(clickListener1);
            holder.comm_reply_nick.setOnClickListener(clickListener2);
            holder.layout_reply.setTag(position);
            holder.layout_reply.setOnClickListener(clickListener3);
            Log.e("   data_comment   ",""+data_comment.get(position).get("comm_user_nick").toString());
            holder.comm_user_nick.setText((String)data_comment.get(position).get("comm_user_nick"));
            holder.comm_value.setText(": " + data_comment.get(position).get("comm_value"));
            // A reply user id of 0 is the parse-time marker for a comment that answers nobody, so
            // the reply label is hidden; for any other id it is shown with the replied-to nick.
            // Both branches set the visibility, so a recycled row does not keep the previous row's
            // state.
            if((int)data_comment.get(position).get("comm_reply_user_id")==0){
                holder.comm_reply.setVisibility(View.GONE);
            }else{
                holder.comm_reply.setVisibility(View.VISIBLE);
                holder.comm_reply_nick.setText((String)data_comment.get(position).get("comm_reply_user_nick"));
            }
            return convertView;
        }
        /**
         * Opens showActivity for the comment's author, passing comm_user_id under the extra
         * "comment_id".
         */
        class clickListener1 implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    int comm_id = (int) data_comment.get((int) v.getTag()).get("comm_user_id");
                    Intent i=new Intent(showDetailActivity.this,showActivity.class);
                    i.putExtra("comment_id",comm_id);
                    startActivity(i);
                }
            }
        }
        /**
         * Opens showActivity for the replied-to user, passing comm_reply_user_id under
         * "comment_reply_id". The label this is set on is visible only when that id is non-zero.
         */
        class clickListener2 implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    int comm_reply_id = (int) data_comment.get((int) v.getTag()).get("comm_reply_user_id");//回复
                    Intent i=new Intent(showDetailActivity.this,showActivity.class);
                    i.putExtra("comment_reply_id",comm_reply_id);
                    startActivity(i);
                }
            }
        }
        //添加回复
        class clickListener3 implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Starts a reply to the comment's author. reply_id is set to that author's id and
                // compared with the "ID" string stored in the userInfo preferences (default "0"),
                // parsed as an int. Only if they differ does the send bar open, with the same
                // control locking as the floating button. float_flag stays false, which tells the
                // send handler to use reply_id. reply_id keeps the author id even when the box
                // does not open.
                if(!PublicClass.isFastClick()) {
                    //两种情况都回复该评论的发表者
                    if((int)data_comment.get((int)v.getTag()).get("comm_reply_user_id")==0){
                        reply_id =(int) data_comment.get((int)v.getTag()).get("comm_user_id");
                        int user_id=Integer.valueOf(getSharedPreferences("userInfo", MODE_PRIVATE).getString("ID", "0"));
                        if(reply_id!=user_id){//不能回复自己
                            layout_add_comment.setVisibility(View.INVISIBLE);
                            layout_send.setVisibility(View.VISIBLE);
                            message_text.requestFocus();
                            InputMethodManager jp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // 得到InputMethodManager的实例
                            jp.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            // 键盘的打开状态切换。键盘关，则打开输入法，否则，关闭输入法
                            view_delete.setEnabled(true);//可点击del
                            view_delete.setVisibility(View.VISIBLE);
                            comment_titlebar_right_image.setEnabled(false);
                            titlebar_back.setEnabled(false);
                            comment_titlebar_right_image.setEnabled(false);
                            show_detail_zanlike.setEnabled(false);
                            relative_user.setEnabled(false);//其余按钮为不可点击状态
                        }
                    }else{//该评论是回复评论而来
                        reply_id =(int) data_comment.get((int)v.getTag()).get("comm_user_id");
                        int user_id=Integer.valueOf(getSharedPreferences("userInfo", MODE_PRIVATE).getString("ID", "0"));
                        if(reply_id!=user_id){//不能回复自己
                            layout_add_comment.setVisibility(View.INVISIBLE);
                            layout_send.setVisibility(View.VISIBLE);
                            message_text.requestFocus();
                            InputMethodManager jp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // 得到InputMethodManager的实例
                            jp.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            // 键盘的打开状态切换。键盘关，则打开输入法，否则，关闭输入法
                            view_delete.setEnabled(true);//可点击del
                            view_delete.setVisibility(View.VISIBLE);
                            comment_titlebar_right_image.setEnabled(false);
                            titlebar_back.setEnabled(false);
                            comment_titlebar_right_image.setEnabled(false);
                            show_detail_zanlike.setEnabled(false);
                            relative_user.setEnabled(false);//其余按钮为不可点击状态
                        }
                    }
                }
            }
        }
        /**
         * Cached child views of one comment row, stored as the row view's tag.
         */
        private final class ViewHolder {
            public TextView comm_user_nick;
            public TextView comm_reply_nick;
            public TextView comm_value;
            private LinearLayout comm_reply;
            private LinearLayout layout_reply;
        }
    }

    //返回键：收起评论输入框，两秒内再按一次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super.onKeyDown. Each press hides the send bar and the
        // dismiss area and shows the add bar, while exit decides whether this press finishes the
        // activity. All other keys go to the default handling.
        boolean reder = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            layout_send.setVisibility(View.INVISIBLE);
            layout_add_comment.setVisibility(View.VISIBLE);
            view_delete.setVisibility(View.INVISIBLE);
        } else {
            reder = super.onKeyDown(keyCode, event);
        }
        return reder;
    }

    private void exit() {
        // Two back presses within 2000 ms finish the activity. The first press, or any press after
        // a longer gap, only records its time. For example, presses at t = 10000 and t = 11500
        // finish on the second press, while t = 10000 and t = 12500 only move exitTime to 12500.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();

        } else {
            finish();
        }
    }



    //收藏 api
    private void api_collect(){
        String url = Config.url + "/api/collect";
        RequestBody body = new FormEncodingBuilder()
                .add("show_id", String.valueOf(photo_id))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // On state "0" it shows a toast, sets have_collect and switches the icon to collected. A
        // non-zero state shows the errorCode message and changes nothing, and a network failure
        // only shows the alert.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state="";
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request",request.toString());
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js=new JSONObject(response.body().string());
                    state=js.getString("state");
                    if (state.equals("0")){
                        runOnUiThread(new Runnable()
                                      {
                                          @Override
                                          public void run() {
                                              Toast.makeText(showDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                              have_collect=true;
                                              comment_titlebar_right_image.setImageResource(R.mipmap.yishoucang);
                                          }
                                      }
                        );
                    }else{
                        runOnUiThread(new Runnable()
                                      {
                                          @Override
                                          public void run() {
                                              final String str = errorCode.getCodeString(Integer.parseInt(state));
                                              Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );   //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //取消收藏 api
    private void api_cel_collect(){
        String url = Config.url + "/api/not_collect";
        RequestBody body = new FormEncodingBuilder()
                .add("show_id", String.valueOf(photo_id))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Same flow as api_collect, against /api/not_collect. On success it clears have_collect
        // and restores the uncollected icon.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state="";
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request",request.toString());
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js=new JSONObject(response.body().string());
                    state=js.getString("state");
                    if (state.equals("0")){
                        runOnUiThread(new Runnable()
                                      {
                                          @Override
                                          public void run() {
                                              Toast.makeText(showDetailActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                                              have_collect=false;
                                              comment_titlebar_right_image.setImageResource(R.mipmap.shoucang);
                                          }
                                      }
                        );
                    }else{
                        runOnUiThread(new Runnable()
                                      {
                                          @Override
                                          public void run() {
                                              final String str = errorCode.getCodeString(Integer.parseInt(state));
                                              Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );   //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //取消点赞 api
    private void api_cel_like(){
        String url = Config.url + "/api/not_like";
        RequestBody body = new FormEncodingBuilder()
                .add("show_id", String.valueOf(photo_id))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Unlike through /api/not_like. On success, have_like is cleared, the icon is reset and
        // like_count is lowered by one locally (for example 13 to 12) without reloading the
        // detail.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state="";
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request",request.toString());
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js=new JSONObject(response.body().string());
                    state=js.getString("state");
                    if (state.equals("0")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(showDetailActivity.this, "取消点赞", Toast.LENGTH_SHORT).show();
                                have_like = false;
                                show_detail_zanlike.setImageResource(R.mipmap.zan);
                                like_count = like_count - 1;
                                show_detail_yizan_count.setText(String.valueOf(like_count));
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable()
                                      {
                                          @Override
                                          public void run() {
                                              final String str = errorCode.getCodeString(Integer.parseInt(state));
                                              Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                          }
                                      }
                        );   //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //点赞 api
    private void api_like(){
        String url = Config.url + "/api/like";
        RequestBody body = new FormEncodingBuilder()
                .add("show_id", String.valueOf(photo_id))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // Like through /api/like. On success, have_like is set, the liked icon is shown and
        // like_count is raised by one locally. On failure the flag, icon and count stay untouched,
        // so the next tap repeats the same call.
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            String state="";
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("request",request.toString());
                        screenUtil.showAlert("网络不给力", true, showDetailActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject js=new JSONObject(response.body().string());
                    state=js.getString("state");
                    if (state.equals("0")){
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                Toast.makeText(showDetailActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                have_like=true;
                                show_detail_zanlike.setImageResource(R.mipmap.yizan);
                                like_count=like_count+1;
                                show_detail_yizan_count.setText(String.valueOf(like_count));
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable()
                              {
                                  @Override
                                  public void run() {
                                      final String str = errorCode.getCodeString(Integer.parseInt(state));
                                      Toast.makeText(showDetailActivity.this, "" + str, Toast.LENGTH_SHORT).show();
                                  }
                              }
                        );   //其他错误
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the comment box and undoes the locking done when it opened. It hides and disables the
     * dismiss area, swaps the send bar back for the add bar, re-enables the collect, back, like,
     * author and floating add controls, and hides the soft keyboard. It leaves float_flag,
     * reply_id and the typed text alone, which is why the send handler clears float_flag itself.
     * It is called from the keyboard-hide listener, the send button and the dismiss area.
     */
    public void boxmiss() {
        view_delete.setVisibility(View.INVISIBLE);
        view_delete.setEnabled(false);
        layout_add_comment.setVisibility(View.VISIBLE);
        layout_send.setVisibility(View.INVISIBLE);
        comment_titlebar_right_image.setEnabled(true);
        titlebar_back.setEnabled(true);
        comment_titlebar_right_image.setEnabled(true);
        show_detail_zanlike.setEnabled(true);
        relative_user.setEnabled(true);
        img_float_add.setEnabled(true);
        InputMethodManager jp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        jp.hideSoftInputFromWindow(message_text.getWindowToken(), 0);
        //将软键盘隐藏
    }

}
