/*
 * Shows a two-column staggered grid of shows fetched from the server one page at a time, with a
 * weather card at the top built from the Intent extras that started this screen. onCreate wires up
 * the views and listeners, then calls api_rank. api_rank posts the current pages and rows values
 * and, on the UI thread, appends the parsed shows to copy_data_img and copies them into data_img,
 * which is the list the adapter reads. Swipe-to-refresh goes back to page 1 and clears the
 * collected list. Scrolling to the end of a run of full pages raises pages and fetches again, and
 * a failed fetch lowers it back.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvafen.android.dressup.rank.Show;
import com.galvafen.android.dressup.util.screenUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commandShowActivity extends Activity{

    /**
     * Holds the "pos" extra. Only the values 5 and 2 set a title here; any other value keeps the
     * title text from the layout.
     */
    private  int POS = 0;
    /**
     * Shown in the header card with a degree sign added after it.
     */
    private  String temperature;
    /**
     * Name of a drawable resource, looked up by name to get the header's weather icon.
     */
    private  String code;

    private float width_dp = 0.0F;
    private float height1_dp = 0.0F;
    private float height2_dp = 0.0F;
    private Boolean photo1_like = false;
    private Boolean photo2_like = false;
    private screenUtil screenUtil = new screenUtil();

    private RecyclerView recyclerView;
    private MasonryAdapter adapter;
    /**
     * Page number sent to the server, starting at 1. The scroll listener raises it and onFailure
     * lowers it again, never below 1.
     */
    private int pages =1;
    /**
     * Page size sent with every request. The end-of-list check in the scroll listener relies on it
     * staying 10 for every page.
     */
    private int rows = 10;
    private int pullState;
    /**
     * Set only when a swipe refresh starts, and cleared as soon as either network callback runs.
     * While it is set, the touch listener swallows touches on the grid.
     */
    private  Boolean isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This same list object is given to the adapter, so the adapter sees changes made here once
     * notifyDataSetChanged is called.
     */
    private List<Show> data_img = new ArrayList<>();
    /**
     * Collects every page fetched since the last refresh. data_img is rebuilt from it after each
     * successful response.
     */
    private List<Show> copy_data_img = new ArrayList<>();
    private ImageView header_comment_show_img;
    private TextView header_comment_show_wendu;
    private TextView header_comment_show_date;

    private TextView titlebar_title;
    private ImageView comment_titlebar_right_image;
    private ImageView titlebar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_show);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        comment_titlebar_right_image = (ImageView) findViewById(R.id.comment_titlebar_right_image);
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        comment_titlebar_right_image.setVisibility(View.INVISIBLE);

        POS = getIntent().getExtras().getInt("pos",0);
        temperature = getIntent().getStringExtra("temperature");
        code = getIntent().getStringExtra("code");

        if(POS == 5) {
            titlebar_title.setText("秀场");
        }
        else if(POS == 2){
            titlebar_title.setText("推荐秀图");
        }

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_command_show_swipe);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and empties the collected shows, so the response
                // replaces the grid instead of being added to it.
                pages = 1;
                rows = 10;
                copy_data_img.clear();
                isRefreshing = true;
                api_rank();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.activity_command_show_recyclerview);
        recyclerView.setHasFixedSize(true);
        // Two vertical columns. The scroll listener reads one last-visible position per column, so
        // it relies on there being exactly two spans.
        final StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);

        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling comes to rest, so a fling tests for more data
                // once, when it settles.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] last = layoutmanager.findLastVisibleItemPositions(null);
                    // Loads more only if every page so far came back full and the last item is on
                    // screen. Example with rows 10: after page 1 returns 10 shows, the adapter
                    // holds 11 items (header plus 10), so 1*10+1 equals 11. Once position 10 is
                    // visible in either column, page 2 is requested. If page 1 had returned 7
                    // shows, the count would be 8, the test would fail and no further page would
                    // be asked for.
                    if(pages * rows + 1 == adapter.getItemCount() && Math.max(last[0], last[1]) == adapter.getItemCount() - 1){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner also shows during load-more, but isRefreshing stays
                                // false, so touches still reach the grid.
                                swipeRefreshLayout.setRefreshing(true);
                                pages ++;
                                rows = 10;
                                api_rank();
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, which blocks scrolling and item taps on the
                // grid while a swipe refresh is running.
                return isRefreshing == false ? false : true;
            }
        });

        adapter = new MasonryAdapter(data_img);
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap is ignored when PublicClass.isFastClick() reports it as too soon after the
                // last one.
                if (!PublicClass.isFastClick()) {
                    //去除第一项的影响
                    if(position > 0) {
                        // The show's id is handed to showDetailActivity as the "photo_id" extra.
                        int showid = data_img.get(position - 1).getId();
                        Intent i = new Intent(commandShowActivity.this, showDetailActivity.class);
                        i.putExtra("photo_id", showid);
                        startActivity(i);
                    }
                }
            }
        });

        initListener();
        // The first load runs with pages 1 and rows 10, taken from the field initialisers.
        api_rank();
    }

    private void initListener() {
        comment_titlebar_right_image.setVisibility(View.INVISIBLE);
        comment_titlebar_right_image.setImageDrawable(getResources().getDrawable(R.mipmap.xiangji));
        comment_titlebar_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
    }

    /**
     * Posts page and rows as form fields to Config.url + "/front/show" using the application's
     * shared client. OkHttp runs these callbacks off the UI thread, so every change to a view or
     * to the adapter's list is posted with runOnUiThread.
     */
    private void api_rank(){
        String url = Config.url + "/front/show";
        RequestBody formBody = new FormEncodingBuilder()
                .add("page",String.valueOf(pages))
                .add("rows",String.valueOf(rows))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                isRefreshing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the pages++ of a load-more, so the next scroll asks for the same
                        // page again. Page 1 is left as it is.
                        if(pages > 1) {
                            pages --;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(commandShowActivity.this, "获取秀榜失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                isRefreshing = false;
                try {
                    // A "state" of "0" means success. Any other value only stops the spinner and
                    // leaves the grid unchanged.
                    JSONObject js = new JSONObject(response.body().string());
                    String state = js.getString("state");

                    if(state.equals("0")) {
                        JSONArray showarray = js.getJSONArray("show");
                        final List<Show> list = new ArrayList<>();

                        // Each entry needs id, read, like, comment, _like and a photo object with
                        // width, height and url. A missing key raises JSONException, and the whole
                        // page is then handled as a failure.
                        for(int i = 0;i < showarray.length();i ++){
                            JSONObject showdict = showarray.getJSONObject(i);
                            int showid = showdict.getInt("id");
                            int width = showdict.getJSONObject("photo").getInt("width");
                            int height = showdict.getJSONObject("photo").getInt("height");
                            // The photo's url field becomes the photo query parameter of the
                            // server's /map endpoint, which Picasso later loads.
                            String url = Config.url + "/map?photo=" + showdict.getJSONObject("photo").getString("url");
                            int read = showdict.getInt("read");
                            int like = showdict.getInt("like");
                            int comment = showdict.getInt("comment");
                            Boolean is_like = showdict.getBoolean("_like");

                            Show show = new Show();
                            show.setId(showid);
                            show.setWidth(width);
                            show.setHeight(height);
                            show.setPhoto(url);
                            show.setRead(read);
                            show.setLike(like);
                            show.setComment(comment);
                            show.set_like(is_like);
                            list.add(show);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Adds to the running list first, then replaces the contents of
                                // the adapter's list, so the adapter keeps its reference to the
                                // same object.
                                copy_data_img.addAll(list);
                                data_img.clear();
                                data_img.addAll(copy_data_img);
                                adapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    // Sends parse errors down the same path as network errors: pages rolled back,
                    // spinner off, and a toast.
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    /**
     * Pads every side of every cell by the same number of pixels, so neighbouring cells end up
     * twice that far apart. With 10, two cells sit 20 px apart and the outer edges get 10 px.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            outRect.bottom=space;

            outRect.top=space;
        }
    }

    /**
     * Position 0 is always the weather header and position n shows showlist entry n-1, so the item
     * count is one more than the list size.
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView>{

        private static final int TYPE_HEADER = 1;
        private static final int TYPE_ITEM = 2;
        private List<Show> showlist;
        private OnItemClickListener mOnItemClickListener;

        public MasonryAdapter(List<Show> list) {
            showlist = list;
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0) {
                return TYPE_HEADER;
            }else {
                return TYPE_ITEM;
            }
        }

        /**
         * Both view types share MasonryView. Fields whose ids are not in the inflated layout stay
         * null, and onBindViewHolder uses only the fields that match the type.
         */
        public  MasonryView onCreateViewHolder( ViewGroup viewGroup, int viewType){
            View view = null;
            switch (viewType) {
                //head
                case TYPE_HEADER:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_command_show,viewGroup,false);
                    break;
                case TYPE_ITEM:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fg_rank_recycleritem,viewGroup,false);
                    break;
                default:
                    break;
            }
            MasonryView masonryView = new MasonryView(view);
            return masonryView;
        }

        public  void onBindViewHolder( final  MasonryView masonryView,  int position){
            final int type = masonryView.getItemViewType();
            switch (type) {
                case TYPE_HEADER:
                    StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) masonryView.headCommandShowView.getLayoutParams();
                    ViewGroup.LayoutParams lp = masonryView.headCommandShowView.getLayoutParams();
                    // The header takes half the window width (one column) and a fixed height of 50
                    // dp converted to pixels.
                    lp.width = DressupApplication.getApplication().getWindowWidth() / 2;
                    lp.height = PublicClass.dip2px(commandShowActivity.this, 50);
                    masonryView.headCommandShowView.setLayoutParams(lp);

                    // Finds the drawable whose name matches the code extra.
                    int imgid = getResources().getIdentifier(code,"drawable","com.galvafen.android.dressup");
                    masonryView.headWeatherImage.setImageResource(imgid);
                    masonryView.headWenduTextView.setText(temperature+"℃");
                    masonryView.headDateTextView.setText(PublicClass.getDate());
                    break;
                case TYPE_ITEM:
                    if(showlist.size() != 0) {
                        int width1 = showlist.get(position - 1).getWidth();
                        int height1 = showlist.get(position - 1).getHeight();
                        // Picks a whole-number shrink factor from the photo's width compared with
                        // one column. Example: a 1080 px window gives a 540 px column; a 1200 px
                        // wide photo gives 1200/540 = 2, times 2 = 4, so it is decoded 300 px
                        // wide. Any photo narrower than 540 gives 0, which is raised to 1, so it
                        // loads at full size.
                        int beishu1 = width1 / (DressupApplication.getApplication().getWindowWidth() / 2) * 2;
                        if (beishu1 == 0) {
                            beishu1 = 1;
                        }
                        Picasso.with(commandShowActivity.this).load(showlist.get(position - 1).getPhoto())
                                .resize(width1 / beishu1, height1 / beishu1)
                                .into(masonryView.detailImageView);

                        if (showlist.get(position - 1).get_like()) {
                            masonryView.likeImageView.setImageResource(R.mipmap.yizan);
                        } else {
                            masonryView.likeImageView.setImageResource(R.mipmap.zan);
                        }
                        masonryView.likeNumber.setText(String.valueOf(showlist.get(position - 1).getLike()));
                        masonryView.commentNumber.setText(String.valueOf(showlist.get(position - 1).getComment()));

                        // The view is sized to the column width with the photo's aspect ratio,
                        // whatever the decode size. A 1200 x 1600 photo in a 540 px column gets a
                        // height of 540 * 1600 / 1200 = 720 px.
                        ViewGroup.LayoutParams params = masonryView.detailImageView.getLayoutParams();
                        params.width = DressupApplication.getApplication().getWindowWidth() / 2;

                        params.height = DressupApplication.getApplication().getWindowWidth() / 2 * height1 / width1;
                        masonryView.detailImageView.setLayoutParams(params);
                    }
                    break;
                default:
                    break;
            }
            // The click listener is attached on every bind, header included; the activity's
            // onItemClick skips position 0.
            if(mOnItemClickListener != null ) {
                masonryView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time instead of keeping the bound one, so it
                        // matches the current layout after the data changes.
                        int position = masonryView.getLayoutPosition();
                        mOnItemClickListener.onItemClick(masonryView.itemView, position);
                    }
                });
            }
        }

        @Override
        public  int getItemCount(){
            return showlist.size() + 1;
        }

        public  void setOnClickListener(OnItemClickListener listener){
            mOnItemClickListener = listener;
        }

        public class MasonryView extends RecyclerView.ViewHolder{

            View headCommandShowView;
            ImageView headWeatherImage;
            TextView headWenduTextView;
            TextView headDateTextView;

            ImageView detailImageView;
            ImageView likeImageView;
            TextView likeNumber;
            TextView commentNumber;
            public MasonryView(View itemView) {
                super(itemView);
                headCommandShowView = itemView.findViewById(R.id.header_command_show_view);
                headWeatherImage = (ImageView) itemView.findViewById(R.id.header_comment_show_img);
                headWenduTextView = (TextView) itemView.findViewById(R.id.header_comment_show_wendu);
                headDateTextView = (TextView) itemView.findViewById(R.id.header_comment_show_date);

                detailImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_small_img);
                likeImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_small_zan_like);
                likeNumber = (TextView) itemView.findViewById(R.id.adapter_rank_small_zan);
                commentNumber = (TextView) itemView.findViewById(R.id.adapter_rank_small_comment);
            }
        }
    }

    /**
     * Receives the clicked row's view and its adapter position, where position 0 is the header.
     */
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
