/*
 * Shows a paged two-column staggered grid of shows fetched from the server, with a full-width
 * first item and a detail screen opened on tap. Each fetch posts the current page and row count,
 * parses the JSON reply on the HTTP client's callback thread, then hops to the UI thread to append
 * the page to an accumulating list and copy it into the list the adapter reads. Pull-to-refresh
 * resets paging and clears the accumulator before fetching, and an idle scroll fetches the next
 * page only when the list holds exactly pages × rows items. The lastRequest field is compared on
 * the UI thread so that only the newest request's result is applied.
 */
package com.galvafen.android.dressup.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import com.galvafen.android.dressup.R;
import com.galvafen.android.dressup.home.showDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the paging state, both show lists and the adapter, which reads the fragment's
 * list directly rather than a copy.
 */
public class fg_rank extends Fragment {

    private TextView titlebar_title;
    private ImageView comment_titlebar_right_image;

    private MasonryAdapter adapter;
    /**
     * Read only by PullTask, where 1 restarts from the first page and 2 advances one page.
     */
    private int pullState;

    private SwipeRefreshLayout SwipeRefreshWidget;
    private RecyclerView recyclerView;
    /**
     * One-based page number sent to the server; together with rows it sets the item count that
     * triggers the next page load.
     */
    private int pages=1;
    private int rows=10;
    /**
     * Set true only by pull-to-refresh and set false by either network callback; while true the
     * grid's touch listener consumes every touch.
     */
    private Boolean isRefreshing = false;

    /**
     * List handed to the adapter; it is cleared and refilled from copy_data_img after each
     * accepted response.
     */
    private List<Show> data_img = new ArrayList<>();
    /**
     * Accumulates every page received since the last refresh, so page 2 is appended after page 1's
     * items.
     */
    private List<Show> copy_data_img = new ArrayList<>();
    /**
     * Most recently built request; a response whose request is not this one is discarded when it
     * reaches the UI thread.
     */
    private Request lastRequest;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so layout params from the fragment container are not applied to
        // the root view.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fg_rank, null);

        titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
        comment_titlebar_right_image = (ImageView) view.findViewById(R.id.comment_titlebar_right_image);

        SwipeRefreshWidget = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        SwipeRefreshWidget.setColorSchemeColors(
                android.graphics.Color.RED,
                android.graphics.Color.BLUE);
        SwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and empties the accumulator before fetching, so the
                // first page's reply replaces the whole list instead of being appended.
                pages=1;
                rows=10;
                copy_data_img.clear();
                isRefreshing = true;
                api_rank();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recylerview);
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutmanager);
        SpacesItemDecoration decoration=new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when the item count equals pages × rows exactly: with pages 1
                // and 10 items it requests page 2, but a short page such as 7 items never matches,
                // which stops further loads. It reads adapter, assigned later in onCreateView, but
                // scroll events only arrive once the view is shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (pages * rows) == adapter.getItemCount()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the spinner before incrementing the page so the user sees the
                            // load; the spinner is cleared by either callback.
                            SwipeRefreshWidget.setRefreshing(true);
                            pages++;
                            rows=10;
                            api_rank();
                        }
                    });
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
                if (isRefreshing) {//正在刷新，不响应touch事件
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The adapter keeps a reference to data_img, so later changes to that list appear after
        // notifyDataSetChanged.
        adapter = new MasonryAdapter(data_img);
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexes data_img with the adapter position, which matches because the adapter's
                // list is the same object; position 0, the full-width item, opens its own detail
                // too.
                int showid=data_img.get(position).getId();
                Intent i=new Intent(getActivity(), showDetailActivity.class);
                i.putExtra("photo_id",showid);
                startActivity(i);
            }
        });

        // Starts the first page load as soon as the view is built, before the title bar is set up.
        api_rank();
        initListener();

        return view;
    }

    /**
     * 秀列表接口
     */
    private void api_rank()
    {
        // Builds a form-encoded POST of page and rows and enqueues it on the shared client;
        // results are applied on the UI thread through the callback.
        String url= Config.url+"/front/show";
        RequestBody body = new FormEncodingBuilder()
                .add("page", String.valueOf(pages))
                .add("rows", String.valueOf(rows))
                .build();
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Recorded before enqueueing so a reply to an earlier request, such as one still pending
        // when the user pulls to refresh, can be recognised and dropped.
        lastRequest = request;
        DressupApplication.getApplication().getClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                final Activity activity = getActivity();
                // Skips all work when the fragment is no longer attached to an activity, since the
                // toast and runOnUiThread need it.
                if (activity == null) return;
                // Written on the callback thread, not the UI thread, so touches are accepted again
                // as soon as any reply arrives.
                isRefreshing = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SwipeRefreshWidget.setRefreshing(false);
                        Toast.makeText(activity,"获取秀榜失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final Activity activity = getActivity();
                if (activity == null) return;
                isRefreshing = false;
                try {
                    // Any missing key or wrong type below throws JSONException, which routes the
                    // whole page to onFailure so no partial page is added.
                    JSONObject js=new JSONObject(response.body().string());
                    String state = js.getString("state");
                    // Only a state of "0" is treated as success; any other value is passed to
                    // onFailure as the exception message and shows the failure toast.
                    if (state.equals("0")){
                        final List<Show> shows = new ArrayList<>();
                        JSONArray showarray = js.getJSONArray("show");
                        for (int i=0;i<showarray.length();i++){
                            JSONObject showdict = showarray.getJSONObject(i);
                            int showid = showdict.getInt("id");
                            int width = showdict.getJSONObject("photo").getInt("width");
                            int height = showdict.getJSONObject("photo").getInt("height");
                            // The photo address is the server base plus a map query carrying the
                            // photo's url value, not the raw value from the reply.
                            String url =Config.url+"/map?photo="+showdict.getJSONObject("photo").getString("url");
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
                            shows.add(show);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The identity check runs on the UI thread, where lastRequest is
                                // also set, so both reads see the same value.
                                if (request != lastRequest) return; // 之后又发出了请求（如下拉刷新），不用这次的结果
                                copy_data_img.addAll(shows);
                                data_img.clear();
                                // The adapter list is rebuilt from the full accumulator rather
                                // than just appending the new page, so it always equals every page
                                // received since the last refresh.
                                data_img.addAll(copy_data_img);
                                adapter.notifyDataSetChanged();
                                SwipeRefreshWidget.setRefreshing(false);
                            }
                        });
                    } else {
                        // Reuses the failure path so an error state gets the same spinner reset
                        // and toast as a network error.
                        onFailure(response.request(), new IOException(state));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    private void initListener()
    {
        // Sets the title text and hides the right-hand image; the image still gets a drawable and
        // a click listener whose body does nothing.
        titlebar_title.setText("秀榜");
        comment_titlebar_right_image.setVisibility(View.INVISIBLE);
        comment_titlebar_right_image.setImageDrawable(getResources().getDrawable(R.mipmap.xiangji));
        comment_titlebar_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Waits one second in the background, then on the UI thread acts on pullState: 1 resets to
     * page 1, clears the displayed list and refetches, 2 fetches the next page; any other value
     * does nothing.
     */
    public class PullTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(1000);   // 线程睡眠一秒
            } catch (InterruptedException e) {
            }
            return "StringTest";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pullState == 1) {
                pages = 1;
                data_img.clear();
                api_rank();
            }
            if (pullState == 2) {
                pages++;
                api_rank();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Adapter over the fragment's show list in which position 0 uses the full-width header layout
     * and every later position uses the half-width item layout.
     */
    public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {

        private static final int TYPE_HEADER = 1;

        private static final int TYPE_ITEM = 2;

        private OnItemClickListener mOnItemClickListener;

        private List<Show> showlist;


        public MasonryAdapter(List<Show> list) {
            showlist = list;

        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position is a header, so whatever show the server sends first is
            // displayed large.
            return position==0?TYPE_HEADER:TYPE_ITEM;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view = null;

            switch (viewType){
                case TYPE_HEADER:
                    view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fg_rank_recyclerhead, viewGroup, false);
                    break;
                case TYPE_ITEM:
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fg_rank_recycleritem, viewGroup, false);
                    break;
            }
            return new MasonryView(view);

        }

        @Override
        public void onBindViewHolder(final MasonryView masonryView, int position) {

            switch (masonryView.getItemViewType()) {
                case TYPE_HEADER:
                    // Full span makes the first item cover both columns of the staggered grid; the
                    // cast assumes the header layout's root parameters come from
                    // StaggeredGridLayoutManager.
                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) masonryView.headdetailview.getLayoutParams();
                    params.setFullSpan(true);
                    int width = showlist.get(position).getWidth();
                    int height=showlist.get(position).getHeight();
                    // Uses integer division: with a 2160-pixel image on a 1080-pixel screen the
                    // divisor is (2160/1080)*2 = 4, so Picasso decodes at 540 wide; any image
                    // narrower than the screen gives 0, which is replaced by 1 to avoid dividing
                    // by zero.
                    int beishu=(width/(DressupApplication.getApplication().getWindowWidth()))*2;
                    if (beishu == 0){
                        beishu = 1;
                    }
                    Picasso.with(getActivity()).load(showlist.get(position).getPhoto())
                            .resize(width/beishu,height/beishu).into(masonryView.headDetailImageView);
                    if (showlist.get(position).get_like()) {
                        masonryView.headLikeImageView.setImageResource(R.mipmap.yizan);
                    } else {
                        masonryView.headLikeImageView.setImageResource(R.mipmap.zan);
                    }
                    masonryView.headLikeNumber.setText(String.valueOf(showlist.get(position).getLike()));
                    masonryView.headCommentNumber.setText(String.valueOf(showlist.get(position).getComment()));
                    masonryView.headDianjiNumber.setText("点击量:"+showlist.get(position).getRead());

                    ViewGroup.LayoutParams lp = masonryView.headDetailImageView.getLayoutParams();
                    lp.width = DressupApplication.getApplication().getWindowWidth();
                    // Sizes the view to the screen width and keeps the image's aspect ratio: a
                    // 1200×1600 photo on a 1080-pixel screen gets a height of 1080*1600/1200 =
                    // 1440.
                    lp.height = DressupApplication.getApplication().getWindowWidth() * height / width;
                    masonryView.headDetailImageView.setLayoutParams(lp);
                    break;
                case TYPE_ITEM:
                    int width1 = showlist.get(position).getWidth();
                    int height1 = showlist.get(position).getHeight();
                    // Same reduction as the header but measured against half the screen: a
                    // 1200-pixel image on a 1080-pixel screen gives (1200/540)*2 = 4, so it is
                    // decoded at 300 wide; narrower than 540 gives 0, replaced by 1.
                    int beishu1 = (width1 / (DressupApplication.getApplication().getWindowWidth() / 2)) * 2;
                    if (beishu1 == 0) {
                        beishu1 = 1;
                    }
                    Picasso.with(getActivity()).load(showlist.get(position).getPhoto())
                            .resize(width1 / beishu1, height1 / beishu1).into(masonryView.detailImageView);
                    if (showlist.get(position).get_like()){
                        masonryView.likeImageView.setImageResource(R.mipmap.yizan);
                    }else{
                        masonryView.likeImageView.setImageResource(R.mipmap.zan);
                    }
                    masonryView.likeNumber.setText(String.valueOf(showlist.get(position).getLike()));
                    masonryView.commentNumber.setText(String.valueOf(showlist.get(position).getComment()));
                    ViewGroup.LayoutParams params1 = masonryView.detailImageView.getLayoutParams();
                    params1.width = DressupApplication.getApplication().getWindowWidth()/2;
                    // Fixes the cell to half the screen width with the image's aspect ratio, so
                    // the staggered layout gets varied heights before the bitmap loads.
                    params1.height = (DressupApplication.getApplication().getWindowWidth()/2) * height1 / width1;
                    masonryView.detailImageView.setLayoutParams(params1);
                    break;
            }

            if(mOnItemClickListener != null) {
                masonryView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the layout position when clicked rather than the position captured
                        // at bind time, so the index stays right after the list changes without a
                        // rebind.
                        int position = masonryView.getLayoutPosition();
                        mOnItemClickListener.onItemClick(masonryView.itemView, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return showlist.size();
        }

        public void setOnClickListener(OnItemClickListener onitemclicklistener){
            mOnItemClickListener = onitemclicklistener;
        }

        /**
         * One holder type serves both layouts, so the views from the layout that was not inflated
         * are looked up and stay null; binding touches only the set matching the view type.
         */
        public class MasonryView extends RecyclerView.ViewHolder {

            View headdetailview;
            ImageView headDetailImageView;
            ImageView headLikeImageView;
            TextView headLikeNumber;
            TextView headCommentNumber;
            TextView headDianjiNumber;

            ImageView detailImageView;
            ImageView likeImageView;
            TextView likeNumber;
            TextView commentNumber;

            public MasonryView(View itemView) {
                super(itemView);
                headdetailview=itemView.findViewById(R.id.fg_rank_header);
                headDetailImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_big_img);
                headLikeImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_big_zan_like);
                headLikeNumber=(TextView)itemView.findViewById(R.id.adapter_rank_big_zan_count);
                headCommentNumber=(TextView)itemView.findViewById(R.id.adapter_rank_big_comment_count);
                headDianjiNumber=(TextView)itemView.findViewById(R.id.adapter_rank_big_look);

                detailImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_small_img);
                likeImageView = (ImageView) itemView.findViewById(R.id.adapter_rank_small_zan_like);
                likeNumber=(TextView)itemView.findViewById(R.id.adapter_rank_small_zan);
                commentNumber=(TextView)itemView.findViewById(R.id.adapter_rank_small_comment);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Adds the same pixel gap on all four sides of every item, so adjacent items end up twice the
     * gap apart, 20 pixels for the value of 10 used here.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
