/*
 * Overlays draggable text tags on top of an area, each tag being a horizontal LinearLayout that
 * holds a TextView and a link ImageView and is tracked by a TagGroup in list. The index
 * currentPosition is the shared selection: a touch on a tag sets it, and setText, setLinkUrl and
 * deleteText act on it. Positions are kept in pixels as the tag's anchor point and are reported to
 * OnTextTouchListener as fractions of width and height. For that reason setWidth and setHeight
 * must be called before tags are added or read back. Pressing an empty spot for one second creates
 * a new tag through a delayed Handler callback.
 */
package com.galvafen.android.dressup;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagTextRelativeLayout extends RelativeLayout {

	/**
	 * Tags in creation order; removing one shifts the indices of later ones, so views are mapped
	 * back to entries by tag id rather than by index.
	 */
	private ArrayList<TagGroup> list;
	/**
	 * Pixel size set only through setWidth and setHeight, not measured; while it is zero, the
	 * fractions divide by zero and come out as Infinity or NaN.
	 */
	int width;
	int height;
	
	private Context context;
	/**
	 * Id given to all three views of a tag; it is never reused after deletion, so
	 * findPositionByTag stays unambiguous.
	 */
	private int textId = 0;
	/**
	 * -1 means no tag is selected.
	 */
	private int currentPosition = -1;
	/**
	 * Offset between the raw touch point and the tag's margins at ACTION_DOWN, so the tag keeps
	 * its grip point instead of jumping to the finger.
	 */
	private int xDelta;
	private int yDelta;
	private OnTextTouchListener listener;
	private TouchListener touchListener;
	/**
	 * Press point saved for the delayed long-press callback.
	 */
	private int locationX;
	private int locationY;
	/**
	 * While true, presses on the background start no new tag; it is set after a long-press
	 * creation and cleared by setText, setLinkUrl, deleteText and setIsEdit.
	 */
	private boolean isEdit = false;
	/**
	 * Tells a drag from a tap when ACTION_UP arrives.
	 */
	private boolean isMove = false;
	private boolean isLock = false;
	/**
	 * Cleared by ACTION_UP or ACTION_MOVE on the background to cancel a pending long press.
	 */
	private boolean isAddNewTag = false;
	private Handler handler = new Handler();
	private final static int DIRECTION_LEFT = 0;
	private final static int DIRECTION_RIGHT = 1;

	public TagTextRelativeLayout(Context context) {
		this(context, null);
	}

	public TagTextRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public TagTextRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		// The same listener instance is set on the layout itself, so presses on empty space arrive
		// in its RelativeLayout branch.
		super(context, attrs, defStyle);
		this.context = context;
		touchListener = new TouchListener();
		list = new ArrayList<TagGroup>();
		this.setOnTouchListener(touchListener);
	}

	public void setWidth(int x){
		width = x;
	}
	
	public void setHeight(int y){
		height = y;
	}
	
	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * 在屏幕上新增一个标签
	 * @param x x坐标占屏幕宽度的比例
	 * @param y y坐标占屏幕高度的比例
	 * @param text 标签内容
	 * @param linkUrl 标签链接地址
	 */
	public void addText(double x, double y, String text, String linkUrl) {
		int textX = (int) (width*x);
		int textY = (int) (height*y);
		addText(textX, textY, text, linkUrl, false);
		currentPosition = -1;
	}

	/**
	 * Builds a fixed 120x20 dp tag anchored at (x, y). It picks a left-pointing or right-pointing
	 * layout and records the choice in direction so getLocationX can later recover the anchor from
	 * the shifted margin.
	 */
	private void addText(int x, int y, String text, String linkUrl, boolean isAddByClick) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.weight = 1;
		TextView textView = new TextView(context);
		textView.setSingleLine(true);
		textView.setMinWidth(40);
		textView.setMaxLines(13);
		textView.setTextSize(14);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setTag(textId);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		if (text != null) {
			textView.setText(text);
		} else {
			textView.setText("");
		}

		LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.width = dp2px(context, 18f);
		imageViewParams.height = dp2px(context, 18f);
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.link_icon));
		imageView.setOnTouchListener(touchListener);
		imageView.setTag(textId);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setTag(textId);
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.leftMargin = x;
		linearLayoutParams.topMargin = y;
		linearLayoutParams.width = dp2px(context, 120f);
		linearLayoutParams.height = dp2px(context, 20f);
		int direction;
		// Left half: the tag points left when more than 120 dp is free left of the anchor,
		// otherwise right. Right half: it points left only when extending right would pass width.
		// Example at density 3 (120 dp = 360 px), width 1080 and x 800: right half, 800+360 >
		// 1080, so it points left with leftMargin 440.
		if (width/2>linearLayoutParams.leftMargin) {
			if (dp2px(context, 120f) < linearLayoutParams.leftMargin) {
				linearLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg_left));
				imageViewParams.rightMargin = dp2px(context, 3f);
				imageView.setLayoutParams(imageViewParams);
				textView.setLayoutParams(param);
				linearLayout.addView(imageView);
				linearLayout.addView(textView);
				linearLayoutParams.leftMargin = linearLayoutParams.leftMargin - dp2px(context, 120f);
				direction = DIRECTION_LEFT;
			} else {
				linearLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg_right));
				imageViewParams.leftMargin = dp2px(context, 3f);
				imageView.setLayoutParams(imageViewParams);
				textView.setLayoutParams(param);
				linearLayout.addView(textView);
				linearLayout.addView(imageView);
				direction = DIRECTION_RIGHT;
			}
		} else {
			if (linearLayoutParams.leftMargin+ dp2px(context, 120f)>width) {
				linearLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg_left));
				imageViewParams.rightMargin = dp2px(context, 3f);
				imageView.setLayoutParams(imageViewParams);
				textView.setLayoutParams(param);
				linearLayout.addView(imageView);
				linearLayout.addView(textView);
				linearLayoutParams.leftMargin = linearLayoutParams.leftMargin - dp2px(context, 120f);
				direction = DIRECTION_LEFT;
			} else {
				linearLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tag_bg_right));
				imageViewParams.leftMargin = dp2px(context, 3f);
				imageView.setLayoutParams(imageViewParams);
				textView.setLayoutParams(param);
				linearLayout.addView(textView);
				linearLayout.addView(imageView);
				direction = DIRECTION_RIGHT;
			}
		}
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOnTouchListener(touchListener);
		this.addView(linearLayout);
		if (linkUrl == null) {
			linkUrl = "";
		}
		// Stores the unshifted anchor; a null url becomes empty so later callbacks and getTagList
		// never see null.
		list.add(new TagGroup(linearLayout, textView, imageView, linkUrl, direction, x, y));
		// The new tag becomes the selection, so a following setText or setLinkUrl applies to it.
		currentPosition = list.size() - 1;
		textId++;
		// Only long-press creation notifies the listener.
		if (listener != null && isAddByClick) {
			listener.onTextCreate((double) x/width, (double) y/height, this, textView);
		}
	}

	/**
	 * 设置当前标签内容
	 * @param text 标签内容
	 */
	public boolean setText(String text) {
		// Returns false without a selection, for null text or for an out-of-range index; isEdit is
		// cleared on both paths so background long presses work again.
		if (currentPosition == -1 || text==null || currentPosition>=list.size()) {
			isEdit = false;
			return false;
		}
		list.get(currentPosition).textView.setText(text);
		if(listener != null){
			LinearLayout linearLayout = list.get(currentPosition).linearLayout;
			LayoutParams relativeLayoutParams = (LayoutParams) linearLayout.getLayoutParams();
			// getLocationX undoes the leftward shift, so the listener receives the anchor and not
			// the margin.
			listener.onTextChange((double)getLocationX(list.get(currentPosition).direction, relativeLayoutParams.leftMargin)/width, (double)relativeLayoutParams.topMargin/height, this, list.get(currentPosition).textView,list.get(currentPosition).url);
		}
		isEdit = false;
		return true;
	}

	/**
	 * 设置当前标签链接
	 * @param url 标签链接
	 */
	public boolean setLinkUrl(String url) {
		if (currentPosition == -1 || url==null || currentPosition>=list.size()) {
			isEdit = false;
			return false;
		}
		// Only the stored url changes; the tag's views stay as they are.
		list.get(currentPosition).url = url;
		if(listener != null){
			LinearLayout linearLayout = list.get(currentPosition).linearLayout;
			LayoutParams relativeLayoutParams = (LayoutParams) linearLayout.getLayoutParams();
			listener.onLinkUrlChange((double)getLocationX(list.get(currentPosition).direction, relativeLayoutParams.leftMargin)/width, (double)relativeLayoutParams.topMargin/height, this, list.get(currentPosition).textView,list.get(currentPosition).url);
		}
		isEdit = false;
		return true;
	}

	/**
	 * 删除当前标签
	 */
	public boolean deleteText() {
		// Removes both the view and the entry; later tags keep their view ids, which is why touch
		// handling looks them up with findPositionByTag.
		if (currentPosition == -1 || currentPosition>=list.size()) {
			return false;
		} else {
			LinearLayout linearLayout = list.get(currentPosition).linearLayout;
			this.removeView(linearLayout);
			list.remove(currentPosition);
			currentPosition = -1;
			isEdit = false;
			return true;
		}
	}

	/**
	 * Linear search comparing view ids with each TextView's id; returns -1 once the tag has been
	 * deleted.
	 */
	private int findPositionByTag(int tag) {
		for (int i = 0; i < list.size(); i++) {
			if ((Integer) (list.get(i).textView.getTag()) == tag) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * One instance serves the layout, every tag container and every link icon, and it branches on
	 * view type. It always returns true so that the view that got ACTION_DOWN keeps receiving the
	 * MOVE and UP events.
	 */
	class TouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof LinearLayout) {
				if (isLock) {
					return true;
				}
				// Raw screen coordinates stay stable while the dragged view itself moves, unlike
				// view-local ones.
				final int X = (int) event.getRawX();
				final int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					currentPosition = findPositionByTag((Integer) v.getTag());
					if (currentPosition == -1
							|| currentPosition>=list.size()) {
						break;
					}
					LinearLayout linearLayout = list.get(currentPosition).linearLayout;
					RelativeLayout.LayoutParams lParams = (LayoutParams) linearLayout
							.getLayoutParams();
					// Example: raw X 500 with leftMargin 440 gives xDelta 60, and a later MOVE to
					// raw X 600 sets leftMargin 540.
					xDelta = X - lParams.leftMargin;
					yDelta = Y - lParams.topMargin;
					break;
				case MotionEvent.ACTION_UP:
					// Any MOVE since the press makes this UP a move finish instead of a select.
					if (isMove) {
						if (currentPosition != -1
								&& currentPosition<list.size() && listener != null) {
							LinearLayout linearLayout1 = list.get(currentPosition).linearLayout;
							LayoutParams relativeLayoutParams = (LayoutParams) linearLayout1
									.getLayoutParams();
							int posX = getLocationX(list.get(currentPosition).direction, relativeLayoutParams.leftMargin);
							int posY = relativeLayoutParams.topMargin;
							// The final anchor is saved so getTagList reports where the tag ended
							// up.
							list.get(currentPosition).positionX = posX;
							list.get(currentPosition).positionY = posY;
							listener.onTextMoveFinish((double) posX/width,
									(double) posY/height, TagTextRelativeLayout.this,
									list.get(currentPosition).textView);
						}
						isMove = false;
					} else {
						if (currentPosition != -1
								&& currentPosition<list.size() && listener != null) {
							listener.onTagSelect(
									TagTextRelativeLayout.this,
									list.get(currentPosition).textView,
									list.get(currentPosition).imageView,
									list.get(currentPosition).url);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				// Only acts when a tag was selected at ACTION_DOWN.
				case MotionEvent.ACTION_MOVE:
					if (currentPosition != -1 && currentPosition<list.size()) {
						LinearLayout linearLayout2 = list.get(currentPosition).linearLayout;
						RelativeLayout.LayoutParams layoutParams = (LayoutParams) linearLayout2
								.getLayoutParams();
						layoutParams.leftMargin = X - xDelta;
						layoutParams.topMargin = Y - yDelta;
						
						// Margins are clamped to 1 through width-120dp-1 and 1 through
						// height-20dp-1; at density 3 and width 1080 the largest leftMargin is
						// 719.
						if (layoutParams.leftMargin < 0) {
							layoutParams.leftMargin = 1;
						}
						if (layoutParams.leftMargin > width -dp2px(context, 120f)) {
							layoutParams.leftMargin = width -dp2px(context, 120f) -1;
						}
						if (layoutParams.topMargin < 0) {
							layoutParams.topMargin = 1;
						}
						if (layoutParams.topMargin > height -dp2px(context, 20f)) {
							layoutParams.topMargin = height -dp2px(context, 20f) -1;
						}
						
						
						// Set on every MOVE event, even one with no visible displacement.
						isMove = true;
						list.get(currentPosition).linearLayout.setLayoutParams(layoutParams);
						// Anchor positions are updated on every step, so onTextMoving and
						// getTagList match what is shown.
						int posX = getLocationX(list.get(currentPosition).direction, layoutParams.leftMargin);
						int posY = layoutParams.topMargin;
						list.get(currentPosition).positionX = posX;
						list.get(currentPosition).positionY = posY;
						if (listener != null) {
							listener.onTextMoving((double) posX/width,
									(double) posY/height, TagTextRelativeLayout.this,
									list.get(currentPosition).textView);
						}
					}
					break;
				}
			} else if (v instanceof RelativeLayout) {
				if (isLock) {
					return true;
				}
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (!isEdit) {
						isAddNewTag = true;
						// X is made relative to this view's left edge; Y subtracts a fixed 60 dp
						// (through PublicClass.dip2px) plus 20 px.
						locationX = (int) event.getRawX() - getLeft();
						locationY = (int) event.getRawY()
								- PublicClass.dip2px(context, 60f) - 20;
						// a long press of one second adds a new tag
						handler.removeCallbacksAndMessages(null);
						// Earlier pending callbacks are dropped first, so only the latest press
						// can fire. The callback re-checks isAddNewTag, which an UP or MOVE within
						// the second clears, and then sets isEdit so no further tag is added until
						// editing ends.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isAddNewTag) {
									// isAddByClick true is what makes addText call onTextCreate.
									addText(locationX, locationY, "", "", true);
									isEdit = true;
								}
								locationX = 0;
								locationY = 0;
							}
						}, 1000);
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					isAddNewTag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isAddNewTag = false;
					break;
				}
			} else if (v instanceof ImageView) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Icon taps report onLinkClick on UP even while isLock is set. Because the icon
				// consumes the touch, the surrounding tag does not get it, so touching the icon
				// neither selects nor drags the tag.
				case MotionEvent.ACTION_UP:
					if (listener != null) {
						int position = findPositionByTag((Integer) v.getTag());
						if (position != -1) {
							listener.onLinkClick(TagTextRelativeLayout.this,
									list.get(position).imageView, list
											.get(position).url);
						}
					}
					break;
				}
			}
			// Forces a redraw after any handled event.
			invalidate();
			return true;
		}
	}

	/**
	 * Holds one tag's views, its url (never null) and its anchor in pixels, which is updated
	 * during drags.
	 */
	class TagGroup{
		LinearLayout linearLayout;
		TextView textView;
		ImageView imageView;
		String url;
		int direction;
		int positionX;
		int positionY;

		public TagGroup(LinearLayout linearLayout, TextView textView,ImageView imageView, String url, int direction, int positionX, int positionY) {
			super();
			this.linearLayout = linearLayout;
			this.textView = textView;
			this.imageView=imageView;
			this.url = url;
			this.direction = direction;
			this.positionX = positionX;
			this.positionY = positionY;
			Log.d("aa", "aaaa:positionX="+positionX);
			Log.d("aa", "aaaa:positionY="+positionY);
		}
	}
	
	/**
	 * 删除屏幕上所有标签
	 */
	public void deleteAllTag(){
		for (int i = 0; i < list.size(); i++) {
			removeView(list.get(i).linearLayout);
		}
		list.clear();
	}

	/**
	 * Also drops the selection, so a following setText or setLinkUrl returns false until a tag is
	 * selected or created.
	 */
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		currentPosition = -1;
	}

	/**
	 * Adds 0.5 before truncating, which rounds positive results to the nearest integer.
	 */
	private int px2dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which truncates to 5 px.
	 */
	private int dp2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Left-pointing tags sit 120 dp left of their anchor, so that width is added back;
	 * right-pointing tags already start at the anchor.
	 */
	private int getLocationX(int direction, int originalX){
		if (direction == DIRECTION_LEFT) {
			return originalX+dp2px(context, 120f);
		}else{
			return originalX;
		}
	}
	
	/**
	 * Each map holds x and y as fraction strings plus name and url; for example positionX 540 with
	 * width 1080 gives "0.5".
	 */
	public List<Map<String, String>> getTagList() {
		List<Map<String, String>> tagList = new ArrayList<Map<String,String>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", String.valueOf((double) list.get(i).positionX/width));
			map.put("y", String.valueOf((double) list.get(i).positionY/height));
			map.put("name", list.get(i).textView.getText().toString());
			map.put("url", list.get(i).url);
			tagList.add(map);
			Log.d("aa", "aaaa:list.get(i).positionX="+list.get(i).positionX);
			Log.d("aa", "aaaa:list.get(i).positionY="+list.get(i).positionY);
		}
		return tagList;
	}
	
	/**
	 * Coordinates passed to these callbacks are anchor fractions of width and height, computed the
	 * same way as in getTagList.
	 */
	public interface OnTextTouchListener {
		/**
		 * 创建标签时触发此事件
		 * @param x x坐标占屏幕宽度比例
		 * @param y y坐标占屏幕高度比例
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 新建标签文本的TextView的对象实例
		 */
		void onTextCreate(double x, double y, ViewGroup relativeLayout,TextView textView);

		/**
		 * 编辑标签内容时触发此事件
		 * @param x x坐标占屏幕宽度比例
		 * @param y y坐标占屏幕高度比例
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 当前标签文本的TextView的对象实例
		 * @param linkUrl 当前被点击标签对应的链接
		 */
		void onTextChange(double x, double y, ViewGroup relativeLayout, TextView textView, String linkUrl);

		/**
		 * 编辑链接地址时触发此事件
		 * @param x x坐标占屏幕宽度比例
		 * @param y y坐标占屏幕高度比例
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 当前被点击标签文本的TextView的对象实例
		 * @param linkUrl 当前被点击标签对应的链接
		 */
		void onLinkUrlChange(double x, double y, ViewGroup relativeLayout,	TextView textView, String linkUrl);

		/**
		 * 标签移动时触发此事件
		 * @param x x坐标占屏幕宽度比例
		 * @param y y坐标占屏幕高度比例
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 当前被移动标签文本的TextView的对象实例
		 */
		void onTextMoving(double x, double y, ViewGroup relativeLayout,	TextView textView);

		/**
		 * 标签拖拽至合适位置时触发此事件
		 * @param x x坐标占屏幕宽度比例
		 * @param y y坐标占屏幕高度比例
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 当前被拖拽后停下标签文本的TextView的对象实例
		 */
		void onTextMoveFinish(double x, double y, ViewGroup relativeLayout,	TextView textView);

		/**
		 * 点击标签ImageView时触发此事件
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param imageView 当前被点击标签的ImageView的对象实例
		 * @param linkUrl 当前被点击标签对应的链接
		 */
		void onLinkClick(ViewGroup relativeLayout, ImageView imageView,	String linkUrl);

		/**
		 * 点击标签时触发此事件
		 * @param relativeLayout 当前被点击的RelativeLayout的对象实例
		 * @param textView 当前被点击标签文本的TextView的对象实例
		 * @param imageView 当前被点击标签连接图标的imageView的对象实例
		 * @param linkUrl 当前被点击标签对应的链接
		 */
		void onTagSelect(ViewGroup relativeLayout, TextView textView, ImageView imageView, String linkUrl);

	}

	/**
	 * While this is null, no callback fires, but dragging and editing still work.
	 */
	public void setOnTextTouchListener(OnTextTouchListener listener) {
		this.listener = listener;
	}
}
