/*
 * RelativeLayout that reports keyboard show and hide to one listener by watching its own height
 * changes in onSizeChanged.
 */
package com.galvafen.android.dressup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
        this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
    }

    // 键盘弹出时布局变矮,收起时恢复
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout pass, so the initial sizing is never reported.
        if (oldh == 0 || onKeyboardStateChangedListener == null) {
            return;
        }
        // A shrink of more than a quarter of the old height counts as shown: 1600 to 1000 drops
        // 600, which is above 400.
        if (oldh - h > oldh / 4) {
            onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
        } else if (h - oldh > h / 4) {
            onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
        }
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
