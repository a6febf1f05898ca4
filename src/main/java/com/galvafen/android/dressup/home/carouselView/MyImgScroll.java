/*
 * Turns a ViewPager into an image carousel over a fixed list of views. start installs the adapter
 * and builds one indicator dot per view in a supplied layout. When there is more than one view, it
 * advances a page every scrollTime milliseconds on a main-thread handler, wrapping from last to
 * first. A page-change listener moves the focused dot and records the page in curIndex. Detaching
 * cancels pending advances and reattaching reposts them with the saved period, so auto-scrolling
 * resumes only after start has run.
 */
package com.galvafen.android.dressup.home.carouselView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

// 轮播图:自动翻页,下方圆点跟随当前页
public class MyImgScroll extends ViewPager {

    private int curIndex = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnPageChangeListener dotsListener;
    private Runnable autoScroll;
    private int period;

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(Activity activity, final List<View> views, final int scrollTime, final LinearLayout ovalLayout,
                      int ovalLayoutId, final int ovalLayoutItemId, final int focusedId, final int normalId) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Clearing old dots lets start be called again without appending a second set.
        ovalLayout.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            View dot = activity.getLayoutInflater().inflate(ovalLayoutId, ovalLayout, false);
            dot.findViewById(ovalLayoutItemId).setBackgroundResource(i == 0 ? focusedId : normalId);
            ovalLayout.addView(dot);
        }
        curIndex = 0;
        // Dropping the previous listener here and all pending callbacks below keeps repeated start
        // calls from stacking listeners or running parallel auto-scroll loops.
        removeOnPageChangeListener(dotsListener);
        addOnPageChangeListener(dotsListener = new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // curIndex still holds the previously selected page at this point, so its dot is
                // reset before the new one is focused.
                ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
                ovalLayout.getChildAt(position).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
                curIndex = position;
            }
        });
        handler.removeCallbacksAndMessages(null);
        autoScroll = null;
        if (views.size() > 1) {
            period = scrollTime;
            handler.postDelayed(autoScroll = new Runnable() {
                @Override
                public void run() {
                    // Example with 3 views: from page 2 the next is (2 + 1) % 3 = 0, looping to
                    // the first page; the runnable then reposts itself.
                    setCurrentItem((getCurrentItem() + 1) % views.size());
                    handler.postDelayed(this, scrollTime);
                }
            }, scrollTime);
        }
    }

    // 离开窗口时停止自动翻页,回到窗口时继续
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(autoScroll, period);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }

    public int getCurIndex() {
        return curIndex;
    }
}
