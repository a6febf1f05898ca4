/*
 * Turns a horizontal scroll view into a centring carousel whose only child must be a LinearLayout
 * holding the items. Each layout pass records every item's left edge, tags it with its index and
 * makes a tap on it animate the scroll until that item sits in the middle. While the content
 * moves, calculateDelt stores how far each item is from being centred, and
 * calculateSelectedPosition and scaleView read that array to pick the nearest item and to shrink
 * and lift the others. The listener hears each change of selection, and onLayout must run before
 * any scrolling method.
 */
package com.galvafen.android.dressup.home;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends HorizontalScrollView
{

	/** 最后一次按下的x坐标 */
	private float lastX = -1;
	/** 缩小尺寸 */
	private float mScale = 0.5f;
	private LinearLayout mContainer;
	private List<Integer> mChildRects;
	/**
	 * 上下之间的位移
	 */
	private int offsetY = 0;
	/** 各item居中所需的滚动偏移 */
	private int[] delt;
	/** 当前选中 */
	private int mSelectedPosition = -1;
	private onSelectionChange mChangeListener;

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mChildRects = new ArrayList<Integer>();

	}

	private int getCenterX() {
		return getWidth() / 2;
	}

	public void setSelection(int position) {
		scrollToPosition(position);
		requestLayout();
		invalidate();

	}

	public int getSelection() {
		return mSelectedPosition;
	}

	public interface onSelectionChange {
		public void onSelectionChange(int oldPosition, View oldView, int newPosition, View currentView);
	}

	public onSelectionChange getmChangeListener() {
		return mChangeListener;
	}

	public void setChangeListener(onSelectionChange mChangeListener) {
		this.mChangeListener = mChangeListener;
	}

	@Override
	public void addView(View child) {
		// Items go into the inner LinearLayout, so that child must already exist.
		mContainer = (LinearLayout) getChildAt(0);
		mContainer.addView(child);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mContainer = (LinearLayout) getChildAt(0);
		int count = mContainer.getChildCount();
		// Rebuilt on every layout so that the indices and left edges match the current children;
		// the tag is the index that scrollToView reads back.
		mChildRects.clear();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View child = mContainer.getChildAt(i);
				child.setTag(i);
				mChildRects.add(child.getLeft());

				child.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {

						scrollToView(v);
					}
				});
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scrollToView(View v) {

		Log.d("sys", "===--scrollToView--=currentposition=== " + v.getTag() + " mSelectedPosition " + mSelectedPosition);
		int currentposition = (Integer) v.getTag();
		Log.d("sys", "===--scrollToView--=currentposition=== " + currentposition + " mSelectedPosition " + mSelectedPosition);
		// Fires only on a real change and before the field is updated, so the listener receives
		// both the old and the new index.
		if (mChangeListener != null && currentposition != mSelectedPosition) {
			Log.d("sys", "===--scrollToView--==== ");
			mChangeListener.onSelectionChange(mSelectedPosition, mContainer.getChildAt(mSelectedPosition), currentposition, mContainer.getChildAt(currentposition));
		}
		mSelectedPosition = currentposition;
		int left = mChildRects.get((Integer) v.getTag());
		// Scroll value that centres the view: with a width of 1080 the centre is 540, so an item
		// at left 600 and 200 wide gives 600 - (540 - 100) = 160.
		int scrollTo = left - (getCenterX() - v.getWidth() / 2);
		int currentX = mContainer.getScrollX();
		// The inner container's own scroll is animated over 300 ms, and every frame recomputes the
		// offsets and rescales the items.
		ValueAnimator value = ValueAnimator.ofInt(currentX, scrollTo);
		value.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mContainer.scrollTo((Integer) animation.getAnimatedValue(), 0);
				calculateDelt();
				scaleView();

			}
		});
		value.setDuration(300);
		value.start();
	}

	public void scrollToPosition(int position) {
		// Positions past the last child are ignored.
		if (mContainer.getChildCount() - 1 >= position) {
			View v = mContainer.getChildAt(position);
			scrollToView(v);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Nothing is laid out yet, so there is nothing to measure or select.
		if (mChildRects.isEmpty()) {
			return false;
		}
		int left = mChildRects.get(0);
		int right = mChildRects.get(mChildRects.size() - 1);
		// Scroll values that centre the first and the last item; they bound the drags below.
		int leftScrollTo = left - (getCenterX() - mContainer.getChildAt(0).getWidth() / 2);
		int rightScrollTo = right - (getCenterX() - mContainer.getChildAt(mChildRects.size() - 1).getWidth() / 2);
		calculateDelt();
		int currentposition = calculateSelectedPosition();
		if (mChangeListener != null && currentposition != mSelectedPosition) {
			mChangeListener.onSelectionChange(mSelectedPosition, mContainer.getChildAt(mSelectedPosition), currentposition, mContainer.getChildAt(currentposition));
		}
		mSelectedPosition = currentposition;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;

		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP:
			// Cancel falls through to here, so a cancelled drag also snaps to the nearest item.
			scrollToPosition(mSelectedPosition);
			lastX = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastX == -1) {
				lastX = ev.getX();
				break;
			}
			float x = ev.getX();

			float deltX = x - lastX;
			// Stops dragging beyond the first item's centring point toward the right, or beyond
			// the last item's toward the left.
			if (((mContainer.getScrollX() < leftScrollTo) && deltX > 0) || ((deltX < 0) && (mContainer.getScrollX() > rightScrollTo))) {
				break;
			}
			// When the finger moves right, lastX - x is negative and the content scrolls left.
			mContainer.scrollBy((int) (lastX - x), 0);
			lastX = x;
			scaleView();

			break;
		}

		return false;
	}

	/**
	 * 按钮缩小比例
	 * 
	 * @param scale
	 */
	public void setScale(float scale) {
		// Only values in (0, 1] are kept; any other value leaves the current scale.
		if (scale > 1 || scale <= 0) {
			return;
		}
		this.mScale = scale;
		requestLayout();
		invalidate();
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * 按钮上下之间的距离
	 * 
	 * @param offsetY
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 对在周围的item进行缩放和偏移
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scaleView() {

		// percent is the distance from centre in item widths, capped at 1. With mScale 0.5, delt
		// 100 and width 200, percent is 0.5, so the scale is 0.75 and the bottom margin is offsetY
		// * 0.5.
		for (int i = 0; i < delt.length; i++) {
			View child = mContainer.getChildAt(i);
			float percent = Math.abs(delt[i] / (float) child.getWidth());
			if (percent > 1) {
				percent = 1;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			lp.bottomMargin = (int) (offsetY * percent);
			child.setLayoutParams(lp);
			child.setScaleX(1 - mScale * percent);
			child.setScaleY(1 - mScale * percent);
		}

	}

	/**
	 * 计算选中的图片位置
	 */
	private int calculateSelectedPosition() {
		int i = 0;
		// Offsets grow from left to right, so the first i whose next value is larger in size is
		// the closest one. For [-300, -100, 100, 300] this returns 2, because a tie goes to the
		// later item.
		for (i = 0; i < delt.length - 1; i++) {
			if (Math.abs(delt[i]) < Math.abs(delt[i + 1])) {
				return i;
			}
		}
		return delt.length - 1;
	}

	private void calculateDelt() {
		delt = new int[mChildRects.size()];

		for (int i = 0; i < mChildRects.size(); i++) {
			int left = mChildRects.get(i);
			View v = mContainer.getChildAt(i);
			int scrollTo = left - (getCenterX() - v.getWidth() / 2);
			int currentX = mContainer.getScrollX();
			int deltX = scrollTo - currentX;
			delt[i] = deltX;
		}
	}

	public void removeViews() {
		mContainer.removeAllViews();
	}

	public void setFirst() {

		if (mContainer.getChildCount() > 0) {
			scrollToView(mContainer.getChildAt(0));
		}

	}
}
