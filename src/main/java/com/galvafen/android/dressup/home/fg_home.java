/*
 * Builds the home screen fragment from two asynchronous requests and a timer thread. api_main
 * fills a set of pager views and bigImageList, and api_weather fills the weather text, icon,
 * temperature and code. A background thread started in onCreateView posts a message every 3
 * seconds to animationHandler. The handler cross-fades the big image from bigImageList entry
 * currentPosition to nextPosition and then advances both indexes. The click listeners read the
 * same list, indexes and weather fields to fill the extras of the screens they open, and
 * onDestroyView stops the thread so that the next onCreateView can start a fresh one.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.galvafen.android.dressup.home.carouselView.MyImgScroll;
import com.galvafen.android.dressup.home.mode.BigImage;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fg_home extends Fragment {

    /**
     * Root inflated in onCreateView; the anonymous callbacks reach views through the fields below,
     * which stay set from that point on.
     */
    private View view;
    private TextView titlebar_title;
    private String code;
    private RelativeLayout fg_home_horizon_1,fg_home_horizon_2,fg_home_horizon_3,fg_home_horizon_4,fg_home_horizon_5;
    private ImageView fg_home_big_image,comment_titlebar_right_image,fg_home_weather_img;
    private ImageView fg_home_big_image_temp;
    private RelativeLayout home_right_1,home_right_2,home_right_3;
    private TextView fg_home_weather_wendu,fg_home_date;
    /**
     * Written on the HTTP callback thread by api_weather and passed as an extra by two click
     * listeners; it is null until the weather response has been parsed.
     */
    private String temperature;
    MyImgScroll myPager;
    LinearLayout ovalLayout;

    /**
     * Holds one ImageView per entry of the "top" array, rebuilt on each main response and handed
     * to myPager.start.
     */
    private List<View> listViews = new ArrayList<View>(); // 图片组
    /**
     * One entry per element of the "bottom" array; the handler, the fade animation and the
     * big-image clicks all index into it with currentPosition and nextPosition.
     */
    private List<BigImage> bigImageList = new ArrayList<>();
    /**
     * Index of the image shown in fg_home_big_image; the handler moves it to the old nextPosition
     * after each fade starts.
     */
    private int currentPosition = 0;
    /**
     * Index of the image faded in next; it wraps to 0 after the last entry, so the pair cycles
     * through the list.
     */
    private int nextPosition = 1;
    private static int photo_jj = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before api_main runs, so the response code can use them. The
        // callbacks post their work with runOnUiThread, which cannot run until this method returns
        // on the main thread.
        view = inflater.inflate(R.layout.fg_home,container, false);
        fg_home_horizon_1 = (RelativeLayout) view.findViewById(R.id.fg_home_horizon_1);
        fg_home_horizon_2 = (RelativeLayout) view.findViewById(R.id.fg_home_horizon_2);
        fg_home_horizon_3 = (RelativeLayout) view.findViewById(R.id.fg_home_horizon_3);
        fg_home_horizon_4 = (RelativeLayout) view.findViewById(R.id.fg_home_horizon_4);
        fg_home_horizon_5 = (RelativeLayout) view.findViewById(R.id.fg_home_horizon_5);
        fg_home_big_image = (ImageView) view.findViewById(R.id.fg_home_big_image);
        home_right_1 = (RelativeLayout) view.findViewById(R.id.home_right_1);
        home_right_2 = (RelativeLayout) view.findViewById(R.id.home_right_2);
        home_right_3 = (RelativeLayout) view.findViewById(R.id.home_right_3);
        titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
        comment_titlebar_right_image = (ImageView) view.findViewById(R.id.comment_titlebar_right_image);
        fg_home_weather_wendu = (TextView) view.findViewById(R.id.fg_home_weather_wendu);
        fg_home_date = (TextView) view.findViewById(R.id.fg_home_date);
        fg_home_weather_img = (ImageView) view.findViewById(R.id.fg_home_weather_img);
        fg_home_big_image_temp = (ImageView) view.findViewById(R.id.fg_home_big_image_temp);
        // Starts the main request early; the work it posts to the UI thread runs only after
        // myPager and ovalLayout below have been assigned.
        api_main();
        initListener();
        myPager = (MyImgScroll) view.findViewById(R.id.myvp);
        // The height is changed on the pager's existing params object before the first layout,
        // giving a 16:9 box. For example, a window width of 1080 gives 1080 * 9 / 16 = 607 with
        // integer division.
        ViewGroup.LayoutParams layoutParams = myPager.getLayoutParams();
        layoutParams.height = DressupApplication.getApplication().getWindowWidth()
                * 9 / 16;
        ovalLayout = (LinearLayout) view.findViewById(R.id.vb);
        // A new timer thread is started for each view created; onDestroyView ends the one started
        // before it.
        startAnimationThread();

        // 点击大图进入详情
        fg_home_big_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PublicClass.isFastClick() reports true the click is dropped; every listener
                // in this file follows the same pattern.
                if(PublicClass.isFastClick()){

                }else if(currentPosition < bigImageList.size()){
                    // The show id of the picture currently displayed becomes the "photo_id" extra
                    // of the detail screen.
                    int showid = bigImageList.get(currentPosition).getBottom_show_id();
                    Intent i = new Intent(getActivity(),showDetailActivity.class);
                    i.putExtra("photo_id",showid);
                    startActivity(i);
                }
            }
        });

        // The overlay image is only visible while a fade-in runs, so a tap during the fade also
        // opens the detail of the current picture.
        fg_home_big_image_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    int showid = bigImageList.get(currentPosition).getBottom_show_id();
                    Intent i = new Intent(getActivity(),showDetailActivity.class);
                    i.putExtra("photo_id",showid);
                    startActivity(i);
                }
            }
        });

        // 日期和天气
        fg_home_date.setText(PublicClass.getDate());
        api_weather();

        return view;
    }

    // 天气的api
    private void api_weather(){
        // The request asks for current conditions for a fixed location, in simplified Chinese and
        // in Celsius.
        String url = Config.weatherHost + "/v3/weather/now.json?key=YOUR_API_KEY&location=hangzhou&language=zh-Hans&unit=c";
        Request request = new Request.Builder()
                .url(url)
                .build();
        DressupApplication.getApplication().getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }
                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            // Expects a body like
                            // {"results":[{"now":{"temperature":..,"code":..}}]}; any missing key
                            // throws a JSONException, which is caught below and only printed.
                            JSONObject json = new JSONObject(response.body().string());
                            JSONArray array = json.getJSONArray("results");
                            JSONObject now = array.getJSONObject(0).getJSONObject("now");
                            temperature = now.getString("temperature");
                            // The code becomes a drawable name; for example, code "4" gives
                            // "weather_4".
                            code = "weather_"+now.getString("code");

                            // The fragment may have been detached while the request ran, so the
                            // activity is checked before posting and again inside the runnable,
                            // because detachment can also happen between the two.
                            final Activity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) return;
                                    fg_home_weather_wendu.setText(temperature + "℃");
                                    // Looks up the drawable named by code in the app package at
                                    // run time, so each weather code needs a matching drawable
                                    // resource.
                                    int imgid = getResources().getIdentifier(code,"drawable", "com.galvafen.android.dressup");
                                    fg_home_weather_img.setImageResource(imgid);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Created with no Looper argument, so messages are handled on the thread that constructs the
     * fragment. The view updates in startAlphaAnimation run there.
     */
    private Handler animationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With zero or one image there is nothing to fade to, and the indexes stay
                    // unchanged.
                    if(bigImageList.size() == 0||bigImageList.size() == 1){

                    }else{
                        // The fade receives the indexes before they move, so it fades out
                        // currentPosition and fades in nextPosition.
                        startAlphaAnimation(currentPosition,nextPosition);

                        // Example with three images: the pair goes from (0,1) to (1,2), then this
                        // branch turns (1,2) into (2,0), and the else branch turns (2,0) back into
                        // (0,1).
                        if (nextPosition == bigImageList.size() - 1) {

                            currentPosition = nextPosition;
                            nextPosition = 0;
                        } else {
                            currentPosition = nextPosition;
                            nextPosition = nextPosition + 1;
                        }
                        Log.e("aa",bigImageList.size()+"=size");
                        Log.e("aa","aaaa currentPosition="+currentPosition);
                        Log.e("aa", "aaaa nextPosition=" + nextPosition);
                    }
                    break;
            }
        }
    };

    /**
     * Cleared only by onDestroy; startAnimationThread sets it true again for each new view.
     */
    private boolean isAnimationThreadRun = true;
    /**
     * Volatile so that the timer thread sees onDestroyView clear this field; the loop also runs
     * only while this field still points at that thread, so a replaced thread exits too.
     */
    private volatile Thread animationThread;
    private void initListener(){
        // Reads the stored user ID as a string, with "" when none is saved; it is converted to an
        // Integer only when home_right_1 is clicked.
        final String id  = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getString("ID","");
        titlebar_title.setText("DRESSUP");
        comment_titlebar_right_image.setVisibility(View.INVISIBLE);

        comment_titlebar_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        fg_home_horizon_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    // Opens the brand screen with no extras.
                    startActivity(new Intent(getActivity(), brandStressActivity.class));
                }
            }
        });

        fg_home_horizon_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    // Opens a fixed shop URL inside WebviewShopActivity through the "url" extra.
                    String url = "https://m.taobao.com/";
                    Intent i = new Intent(getActivity(), WebviewShopActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
        });

        fg_home_horizon_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    // Same as the previous tile, with a different fixed shop URL.
                    String url = "http://m.jd.com/";
                    Intent i = new Intent(getActivity(), WebviewShopActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
        });

        fg_home_horizon_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    startActivity(new Intent(getActivity(), elseActivity.class));
                }
            }
        });

        fg_home_horizon_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else {
                    // Passes "pos" 5 together with the current weather temperature and code; both
                    // are still null if the weather response has not been parsed.
                    Intent i = new Intent(getActivity(), commandShowActivity.class);
                    i.putExtra("pos",5);
                    i.putExtra("temperature",temperature);
                    i.putExtra("code",code);
                    startActivity(i);
                }
            }
        });

        home_right_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else{
                    // Marks the caller as "home" and passes the saved user ID as the "use_id"
                    // Integer extra.
                    Intent i = new Intent(getActivity(),showActivity.class);
                    i.putExtra("from","home");
                    i.putExtra("use_id",Integer.valueOf(id));
                    startActivity(i);
                }

            }
        });

        home_right_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicClass.isFastClick()){

                }else{
                    // Same target as horizon_5, but with "pos" 2.
                    Intent i = new Intent(getActivity(),commandShowActivity.class);
                    i.putExtra("pos",2);
                    i.putExtra("temperature",temperature);
                    i.putExtra("code",code);
                    startActivity(i);
                }
            }
        });
    }

    /**
     * The parameters are copies of the fields taken when the fade starts, so the listeners below
     * use these indexes even after the handler has advanced the fields.
     */
    private void startAlphaAnimation(final int currentPosition,final int nextPosition){
        // Both animations run together for 1500 ms: the overlay fades in from 0 to 1 while the
        // main image fades out from 1 to 0, which gives a cross-fade.
        AlphaAnimation animationIn = new AlphaAnimation(0, 1);
        AlphaAnimation animationOut = new AlphaAnimation(1, 0);

        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("aaaaa","aaaaa  in   ");
                // Shows the overlay and loads the next picture into it as it starts to fade in.
                fg_home_big_image_temp.setVisibility(View.VISIBLE);
                int width = Integer.parseInt(bigImageList.get(nextPosition).getBottom_width());
                // Downscale factor: the integer ratio of image width to window width, times 2. For
                // example, width 2160 on a 1080 window gives 2160/1080*2 = 4, so the image is
                // resized to a quarter of each side. Any image narrower than the window gives 0,
                // which is raised to 1 so the division below is defined.
                int beishu = width/DressupApplication.getApplication().getWindowWidth()*2;
                if(beishu == 0){
                    beishu = 1;
                }
                Picasso.with(getActivity()).load(Config.url+"/map?photo="+bigImageList.get(nextPosition).getBottom_photo())
                        .resize(Integer.parseInt(bigImageList.get(nextPosition).getBottom_width())/beishu,Integer.parseInt(bigImageList.get(nextPosition).getBottom_height())/beishu).into(fg_home_big_image_temp);
                fg_home_big_image_temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the overlay once it has fully faded in; by then the main image holds the
                // same picture, so the swap is not visible.
                fg_home_big_image_temp.setVisibility(View.INVISIBLE);
                Log.e("aaaaa","aaaaa  out   ");
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.e("aaaaa","aaaaa  ==int   ");
                // Reloads the current picture into the main image as it starts fading out, so it
                // shows that picture even if the image still holds something else.
                int width = Integer.parseInt(bigImageList.get(currentPosition).getBottom_width());
                int beishu = width/DressupApplication.getApplication().getWindowWidth()*2;
                if(beishu == 0){
                    beishu = 1;
                }
                Picasso.with(getActivity()).load(Config.url+"/map?photo="+bigImageList.get(currentPosition).getBottom_photo())
                        .resize(Integer.parseInt(bigImageList.get(currentPosition).getBottom_width())/beishu,Integer.parseInt(bigImageList.get(currentPosition).getBottom_height())/beishu).into(fg_home_big_image);
                fg_home_big_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("aaaaa","aaaaa  ==out   ");
                // When the fade-out ends, the main image is loaded with the next picture. The
                // animation keeps no end state, so the main image becomes opaque again showing the
                // picture just faded in, ready for the next tick.
                int width = Integer.parseInt(bigImageList.get(nextPosition).getBottom_width());
                int beishu = width/DressupApplication.getApplication().getWindowWidth()*2;
                if(beishu == 0){
                    beishu = 1;
                }
                Picasso.with(getActivity()).load(Config.url+"/map?photo="+bigImageList.get(nextPosition).getBottom_photo())
                        .resize(Integer.parseInt(bigImageList.get(nextPosition).getBottom_width())/beishu,Integer.parseInt(bigImageList.get(nextPosition).getBottom_height())/beishu).into(fg_home_big_image);
                fg_home_big_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationIn.setDuration(1500);
        animationOut.setDuration(1500);
        // Started on both views in the same call so the two 1500 ms fades overlap completely.
        fg_home_big_image.startAnimation(animationOut);
        fg_home_big_image_temp.startAnimation(animationIn);
    }

    private void api_main(){
        // POSTs to the main endpoint with no request body; the response carries a "state" code and
        // the "top" and "bottom" arrays.
        final String url = Config.url + "/front/main";

        Request request = new Request.Builder()
                .post(null)
                .url(url)
                .build();

        DressupApplication.getApplication().getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    // These callback fields hold the values of the item being parsed and are
                    // overwritten on each loop pass. Only bottom_show_id is read as an int.
                    String state = "";
                    String top_show_id = "";
                    String top_url = "";
                    String top_photo = "";
                    String top_type = "";
                    int bottom_show_id = -1;
                    String bottom_url = "";
                    String bottom_photo = "";
                    String bottom_type = "";
                    String bottom_height = "";
                    String bottom_width = "";

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A network failure shows a "no network" alert, but only while the
                        // fragment is still attached to an activity.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) return;
                                Log.e("request",request.toString());
                                Log.e("e",e.toString());
                                screenUtil.showAlert("网络不给力",true,getActivity());
                            }
                        });

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try{
                            try{
                                // Parsing here runs on the HTTP thread. The outer catch handles
                                // errors in the body, "state", "top" and "bottom", but not errors
                                // thrown later inside the posted runnables.
                                JSONObject js = new JSONObject(response.body().string());
                                Log.e("JSONObject~~~~~",js+"JSON");
                                state = js.getString("state");

                                final JSONArray array_top = js.getJSONArray("top");
                                final JSONArray array_bottom = js.getJSONArray("bottom");
                                final Activity activity = getActivity();
                                if (activity == null) return;
                                // State "0" means success; any other value is turned into a
                                // message through errorCode.
                                if(state.equals("0")){
                                    // 顺利的结果
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) return;
                                            try {
                                                // Clears the previous views so a repeated response
                                                // replaces the pager contents instead of adding to
                                                // them.
                                                listViews.clear();
                                                for(int i=0;i<array_top.length();i++){
                                                    top_show_id = array_top.getJSONObject(i).getString("show_id");
                                                    top_url = array_top.getJSONObject(i).getString("url");
                                                    top_photo = array_top.getJSONObject(i).getJSONObject("photo").getString("url");
                                                    top_type = array_top.getJSONObject(i).getString("type");

                                                    Log.e("==== ======= =====top ",top_photo+"!!!!!!");
                                                    ImageView imageView = new ImageView(getActivity());
                                                    imageView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            if(PublicClass.isFastClick()){

                                                            }else {
                                                                try {
                                                                    // The listener ignores which view was tapped and
                                                                    // reads the item at the pager's current index; only
                                                                    // items whose type is "carousel" open their "url" in
                                                                    // the web view.
                                                                    if (array_top.getJSONObject(myPager.getCurIndex()).getString("type").equals("carousel")) {
                                                                        String url = array_top.getJSONObject(myPager.getCurIndex()).getString("url");
                                                                        Intent i = new Intent(getActivity(), WebviewShopActivity.class);
                                                                        i.putExtra("url", url);
                                                                        startActivity(i);
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                    // If the item at the current index cannot be read, a
                                                                    // toast showing that index appears instead.
                                                                    Toast.makeText(getActivity(), "点击:" + myPager.getCurIndex(), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }
                                                    });
                                                    int width = array_top.getJSONObject(i).getJSONObject("photo").getInt("width");
                                                    // Uses the same factor as the big image: width over
                                                    // window width, times 2, raised to 1 when it is 0.
                                                    // For example, width 3240 on a 1080 window gives 6.
                                                    int beishu = width/DressupApplication.getApplication().getWindowWidth()*2;
                                                    if(beishu == 0){
                                                        beishu = 1;
                                                    }
                                                    Picasso.with(getActivity()).load(Config.url+"/map?photo="+top_photo)
                                                            .resize(array_top.getJSONObject(i).getJSONObject("photo").getInt("width")/beishu, array_top.getJSONObject(i).getJSONObject("photo").getInt("height")/beishu).into(imageView);
                                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                                    listViews.add(imageView);
                                                }
                                                // Hands the new views to the pager with a 3000 ms
                                                // interval, ovalLayout, the dot item layout and id,
                                                // and the focused and normal dot drawables.
                                                myPager.start(getActivity(), listViews, 3000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
                                                // The big-image list is rebuilt from scratch.
                                                // currentPosition and nextPosition are not reset, so
                                                // the handler keeps cycling from where it was.
                                                bigImageList.clear();

                                                for(int j=0;j<array_bottom.length();j++){
                                                    bottom_show_id = array_bottom.getJSONObject(j).getInt("show_id");
                                                    bottom_url = array_bottom.getJSONObject(j).getString("url");
                                                    bottom_photo = array_bottom.getJSONObject(j).getJSONObject("photo").getString("url");
                                                    bottom_type = array_bottom.getJSONObject(j).getString("type");
                                                    // Height and width are stored as strings and parsed
                                                    // with Integer.parseInt wherever they are used.
                                                    bottom_height = array_bottom.getJSONObject(j).getJSONObject("photo").getString("height");
                                                    bottom_width = array_bottom.getJSONObject(j).getJSONObject("photo").getString("width");
                                                    bigImageList.add(new BigImage(bottom_show_id,bottom_url,bottom_photo,bottom_type,bottom_height,bottom_width));
                                                    Log.e("aaaaaa-----",bottom_photo+"aa");
                                                }
                                                // With no bottom items the big image keeps its
                                                // previous content, and the handler does nothing
                                                // while the list size is 0.
                                                if (bigImageList.isEmpty()) return;
                                                // Shows the first bottom picture at once, so the
                                                // screen does not wait for the first 3-second tick;
                                                // the same downscale rule applies.
                                                int width = Integer.parseInt(bigImageList.get(0).getBottom_width());
                                                int beishu = width/DressupApplication.getApplication().getWindowWidth()*2;
                                                if(beishu == 0){
                                                    beishu = 1;
                                                }
                                                Picasso.with(getActivity()).load(Config.url+"/map?photo="+bigImageList.get(0).getBottom_photo())
                                                        .resize(Integer.parseInt(bigImageList.get(0).getBottom_width())/beishu,Integer.parseInt(bigImageList.get(0).getBottom_height())/beishu).into(fg_home_big_image);

                                                Log.e("  bigImageList  ",""+bigImageList.size());

                                            } catch (JSONException e) {
                                                // A JSONException stops the UI update where it
                                                // occurs, so items after the bad one are not added
                                                // and a partly built list remains.
                                                e.printStackTrace();
                                                Log.e("   error   ------------",""+e);
                                            }
                                        }

                                    });
                                }else{
                                    // 错误的结果
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) return;
                                            // A non-zero state is parsed as an int and mapped to a
                                            // message by errorCode.getCodeString, which is then
                                            // shown in a toast.
                                            String str = errorCode.getCodeString(Integer.parseInt(state));
                                            Toast.makeText(getActivity(),""+str,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }catch (Exception e){
                                // Catches any exception from parsing the body or reading the
                                // top-level keys; it is only logged, and the screen keeps its
                                // previous content.
                                e.printStackTrace();
                                Log.e(" fg_home error !!!!",e+" 000000 ");
                            }
                        }finally{

                        }
                    }
                });
    }

    // 每3秒通知切换一次大图
    private void startAnimationThread() {
        // Reset to true so that a view recreated after an earlier stop can animate again.
        isAnimationThreadRun = true;
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when the flag is cleared or when this thread is no longer the one
                // stored in animationThread.
                while (isAnimationThreadRun && animationThread == Thread.currentThread()) {
                    try {
                        // Sleeps first, so the first fade comes 3 seconds after the view is
                        // created; each loop pass then sends one message with what == 1 to the
                        // handler.
                        Thread.sleep(3000);
                        Message m = new Message();
                        m.what = 1;
                        animationHandler.sendMessage(m);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        animationThread.start();
    }

    // 视图销毁时停下切换大图的线程,onCreateView 再开一个
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Interrupting wakes the thread from its sleep, and clearing the field makes its identity
        // check fail, so that thread stops.
        animationThread.interrupt();
        animationThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag for good when the fragment itself is destroyed, which also ends any loop
        // that is still running.
        isAnimationThreadRun = false;
    }
}
