/*
 * Lets the user set a photo's season and edit the text tags placed over it, then saves both to the
 * server. onCreate reads the photo id, image URL and pixel size from the launching Intent and
 * sizes the tag layout to the window width at the image's aspect ratio. It then loads the existing
 * points from the serialized WardrobeMode into that layout. Tag events show or hide an inline
 * editor whose name field is capped at 15 characters. Saving chains two OkHttp posts: the season
 * first, then, only if the server answers state "0", every tag, after which the screen closes.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.galvafen.android.dressup.TagTextRelativeLayout;
import com.galvafen.android.dressup.TagTextRelativeLayout.OnTextTouchListener;
import com.galvafen.android.dressup.home.mode.WardrobeMode;
import com.galvafen.android.dressup.util.errorCode;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditWardrobeActivity extends Activity {
    private TagTextRelativeLayout wd_layout;
    private TextView wd_spring;
    private TextView wd_summer;
    private TextView wd_autumn;
    private TextView wd_winter;
    private ImageView fanhui;
    private ImageView wd_img;
    /**
     * Label of the selected season, sent as the "season" form field by api_season; onCreate starts
     * it at spring and each season tap replaces it.
     */
    private String edit_season;
    private EditText message_name;
    private EditText message_link;
    private TextView nick_num;
    private Button btn_save;
    private Button btn_delete;
    /**
     * Static, so these are shared by every instance of the activity; each onCreate overwrites them
     * from its Intent.
     */
    private static int photo_id = -1;
    private static int image_height = -1;
    private static int image_width = -1;
    private Button btn_confrim;
    private String image_url = "";
    private RelativeLayout edit_view;
    float width_px = 0;
    float height_px = 0;
    /**
     * Latest text of the name field, stored by onTextChanged and read by afterTextChanged to count
     * characters.
     */
    private CharSequence temp;
    private int n = 0;
    private TextView hideeditButton;
    private int editStart;
    private int editEnd;
    private Boolean click_state = true;
    private ImageView info = null;
    private ScrollView scrollView;
    Map<String, TextView> map = new HashMap<String, TextView>();
    private WardrobeMode wardrobeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editwardrobe);

        Intent intent = getIntent();
        // Missing extras fall back to 0; a 0 image width would make the divisions in initView
        // fail, so callers must pass real sizes.
        photo_id = intent.getIntExtra("photo_id", 0);
        image_url = intent.getStringExtra("image_url");
        image_width = intent.getIntExtra("image_width", 0);
        image_height = intent.getIntExtra("image_height", 0);
        edit_season = "春"; // 默认为春
        // Views must be looked up before listeners are attached and before initPoints adds tags to
        // wd_layout, so this order matters.
        initView();
        initListenter();
        // The "wardrobe" extra is required: its point list is read straight away.
        wardrobeMode = (WardrobeMode) getIntent().getSerializableExtra("wardrobe");
        initPoints(wardrobeMode.getPointShows());
    }

    private void initView() {
        wd_layout = (TagTextRelativeLayout) findViewById(R.id.wd_layout);
        fanhui = (ImageView) findViewById(R.id.fanhui);
        btn_save = (Button) findViewById(R.id.btn_save);
        wd_spring = (TextView) findViewById(R.id.wd_spring);
        wd_summer = (TextView) findViewById(R.id.wd_summer);
        wd_autumn = (TextView) findViewById(R.id.wd_autumn);
        wd_winter = (TextView) findViewById(R.id.wd_winter);
        message_name = (EditText) findViewById(R.id.message_name);
        message_link = (EditText) findViewById(R.id.message_link);
        wd_img = (ImageView) findViewById(R.id.wd_img);
        nick_num = (TextView) findViewById(R.id.nick_num);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_confrim = (Button) findViewById(R.id.btn__confrim);
        info = (ImageView) super.findViewById(R.id.wd_img);
        edit_view = (RelativeLayout) findViewById(R.id.activity_editwardrobe_around);
        hideeditButton = (TextView) findViewById(R.id.activity_editwardrobe_around_btn);
        scrollView = (ScrollView) findViewById(R.id.activity_editwardrobe_scrollview);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        width_px = w * getResources().getDisplayMetrics().density + 0.5f;
        height_px = h * getResources().getDisplayMetrics().density + 0.5f;
        width_px = screenUtil.px2dp(EditWardrobeActivity.this, width_px);
        height_px = screenUtil.px2dp(EditWardrobeActivity.this, height_px);

        // Integer scale factor of image width over window width. For example, a 3000 px image on a
        // 1080 px window gives 2, while any image narrower than the window gives 0, which is
        // raised to 1 to avoid dividing by zero.
        int beishu = image_width / DressupApplication.getApplication().getWindowWidth();
        if (beishu == 0) {
            beishu = 1;
        }
        // The image is decoded at twice its width and height divided by the factor. With the
        // factor 2 from the example, a 3000×2000 image loads at 3000×2000, and a 500×400 image
        // with factor 1 loads at 1000×800.
        Picasso.with(this).load(image_url).resize(image_width / beishu * 2, image_height / beishu * 2).into(wd_img);

        LayoutParams layoutParams = wd_layout.getLayoutParams();
        // Height keeps the image's aspect ratio at full window width, e.g. 1080 * 1600 / 1200 =
        // 1440. The multiplication comes before the integer division so precision isn't lost.
        layoutParams.height = DressupApplication.getApplication().getWindowWidth() * image_height / image_width;
        wd_layout.setWidth(DressupApplication.getApplication().getWindowWidth());
        wd_layout.setHeight(DressupApplication.getApplication().getWindowWidth() * image_height / image_width);

    }

    /**
     * Each point map must hold Double "x" and "y" and String "name" and "url"; other types fail
     * the casts with ClassCastException.
     */
    private void initPoints(List<Map<String, Object>> data_point) {
        for (int i = 0; i < data_point.size(); i++) {
            Double x = (Double) data_point.get(i).get("x");
            Double y = (Double) data_point.get(i).get("y");
            String name = (String) data_point.get(i).get("name");
            String url = (String) data_point.get(i).get("url");
            wd_layout.addText(x, y, name, url);
        }
    }

    private void initListenter() {
        fanhui.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click handler here does nothing when PublicClass.isFastClick() reports a
                // repeated tap, which guards against double actions.
                if (!PublicClass.isFastClick()) {
                    EditWardrobeActivity.this.finish();
                }
            }
        });
        /**
         * 点击选择季节
         */
        wd_spring.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    // Exactly one season label is shown in the highlight colour and the other
                    // three in gray; the four handlers differ only in which label is highlighted
                    // and which value is stored.
                    wd_spring.setTextColor(getResources().getColor(R.color.dress_red_word));
                    wd_summer.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_autumn.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_winter.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    edit_season = "春";
                }
            }
        });
        wd_summer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    wd_spring.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_summer.setTextColor(getResources().getColor(R.color.dress_red_word));
                    wd_autumn.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_winter.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    edit_season = "夏";
                }
            }
        });
        wd_autumn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    wd_spring.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_summer.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_autumn.setTextColor(getResources().getColor(R.color.dress_red_word));
                    wd_winter.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    edit_season = "秋";
                }
            }
        });
        wd_winter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    wd_spring.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_summer.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_autumn.setTextColor(getResources().getColor(R.color.dress_gray_word));
                    wd_winter.setTextColor(getResources().getColor(R.color.dress_red_word));
                    edit_season = "冬";
                }
            }
        });
        /**
         * 监听输入字数
         */
        message_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the new text is kept here; the limit check waits for afterTextChanged,
                // where the Editable may be changed.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = message_name.getSelectionStart();
                editEnd = message_name.getSelectionEnd();
                // Shows the current count against the 15-character limit, e.g. "16/15" for an
                // instant before the trim below.
                nick_num.setText(temp.length() + "/15");
                if (temp.length() > 15) {
                    Toast.makeText(EditWardrobeActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    // Removes from one character before the cursor up to the selection end. When
                    // the 16th character is typed at the end, this deletes index 15 to 16 and
                    // leaves 15 characters.
                    s.delete(editStart - 1, editEnd);
                    // setText fires this watcher again, but the text is now within the limit, so
                    // no further trim runs; the cursor is then moved back to the end.
                    message_name.setText(s);
                    message_name.setSelection(message_name.getText().length());
                }
            }
        });
        /**
         * 保存api
         */
        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    // Only the season request starts here; the tag upload runs from its success
                    // callback.
                    api_season();
                }
            }
        });
        /**
         * 删除标签
         */
        btn_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    // The editor panel is hidden only when the layout reports that a tag was
                    // actually deleted.
                    Boolean isdelete = wd_layout.deleteText();
                    if (isdelete) {
                        edit_view.setVisibility(View.GONE);
                    }
                }
            }
        });
        /**
         * 确认文本
         */
        btn_confrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    // Applies the editor's name and link to the tag layout, then hides the panel
                    // and the keyboard.
                    wd_layout.setText(message_name.getText().toString());
                    wd_layout.setLinkUrl(message_link.getText().toString());
                    edit_view.setVisibility(View.GONE);
                    PublicClass.hideKeyBoard(edit_view);
                }
            }
        });
        wd_layout.setOnTextTouchListener(new OnTextTouchListener() {

            @Override
            public void onTextCreate(double percentX, double percentY, ViewGroup parent, TextView view) {
                // A newly created tag opens the editor with empty name and link fields.
                edit_view.setVisibility(View.VISIBLE);
                message_name.setText("");
                message_link.setText("");
            }

            @Override
            public void onTextMoving(double percentX, double percentY, ViewGroup parent, TextView view) {
                // While a tag is dragged, the ScrollView is told not to intercept touches, so
                // vertical movement moves the tag instead of scrolling. The editor is hidden
                // during the drag.
                scrollView.requestDisallowInterceptTouchEvent(true);
                edit_view.setVisibility(View.GONE);
            }

            @Override
            public void onTextMoveFinish(double percentX, double percentY, ViewGroup parent, TextView view) {
                // Scrolling is handed back to the ScrollView once the drag ends.
                scrollView.requestDisallowInterceptTouchEvent(false);
            }

            @Override
            public void onTextChange(double percentX, double percentY, ViewGroup parent, TextView view, String url) {

            }

            @Override
            public void onTagSelect(ViewGroup parent, TextView view, ImageView icon, String url) {
                edit_view.setVisibility(View.VISIBLE);
                // Selecting an existing tag fills the editor with that tag's text and link for
                // editing.
                message_name.setText(view.getText());
                message_link.setText(url);
            }

            @Override
            public void onLinkClick(ViewGroup parent, ImageView icon, String url) {

            }

            @Override
            public void onLinkUrlChange(double percentX, double percentY, ViewGroup parent, TextView view, String url) {

            }
        });

        hideeditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_view.setVisibility(View.GONE);
            }
        });
    }

    private void api_season() {

        String url = Config.url + "/api/season";

        // Posts the photo id and the selected season as form fields.
        RequestBody body = new FormEncodingBuilder().add("show_photo_id", String.valueOf(photo_id)).add("season", edit_season).build();
        Request request = new Request.Builder().url(url).post(body).build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            // Kept as a field of the callback rather than a local so the Runnables below can read
            // it after it is assigned.
            String state = "";

            @Override
            public void onFailure(final Request request, IOException e) {
                // OkHttp callbacks run off the main thread, so every UI change here is posted with
                // runOnUiThread.
                EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e("request", request.toString());
                        screenUtil networkAbnormal = new screenUtil();
                        networkAbnormal.showAlert("网络不给力", true, EditWardrobeActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    try {
                        JSONObject js = new JSONObject(response.body().string());
                        Log.e("response.body", js.toString());
                        state = js.getString("state");
                        // State "0" means success; only then is the tag list uploaded, so tags are
                        // never sent if the season save fails.
                        if (state.equals("0")) {
                            EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    api_savetag();
                                }
                            });
                        } else {
                            EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Any other state is parsed as an integer error code and shown
                                    // through errorCode's message.
                                    String message = errorCode.getCodeString(Integer.parseInt(state));
                                    Toast.makeText(EditWardrobeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON, or lacks "state", is treated as a network
                        // failure and shows the same alert.
                        onFailure(response.request(), new IOException(e));
                    }
                } finally {
                }
            }
        });

    }

    private void api_savetag() {
        String url = Config.url + "/api/resetPoint";
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // Tags are read from the layout at send time, so they include every edit made before
        // saving.
        List<Map<String, String>> tagList = wd_layout.getTagList();
        formEncodingBuilder.add("show_photo_id", String.valueOf(photo_id));
        for (int i = 0; i < tagList.size(); i++) {
            // Each tag becomes four indexed form fields. For example, the first tag is sent as
            // list[0].x, list[0].y, list[0].name and list[0].url, then the next one under list[1].
            formEncodingBuilder.add("list[" + i + "].x", tagList.get(i).get("x"));
            formEncodingBuilder.add("list[" + i + "].y", tagList.get(i).get("y"));
            formEncodingBuilder.add("list[" + i + "].name", tagList.get(i).get("name"));
            formEncodingBuilder.add("list[" + i + "].url", tagList.get(i).get("url"));
        }

        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        screenUtil networkAbnormal = new screenUtil();
                        networkAbnormal.showAlert("网络不给力", true, EditWardrobeActivity.this);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // final so the Runnables below can read it.
                    final String state = json.getString("state");
                    if (state.equals("0")) {
                        EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(EditWardrobeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                // The screen closes only after both requests have succeeded.
                                EditWardrobeActivity.this.finish();
                            }
                        });
                    } else {
                        EditWardrobeActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String message = errorCode.getCodeString(Integer.parseInt(state));
                                Toast.makeText(EditWardrobeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors fall back to the same network alert as a failed request.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }
}
