/*
 * Turns a button into a countdown: each tick disables it and shows the remaining whole seconds,
 * and onFinish enables it again with a retry label.
 */
package com.galvafen.android.dressup.login;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer {
    private Button btn_code;

    public TimeCount(Button btn, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        btn_code = btn;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        btn_code.setText("重新获取");
        btn_code.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        btn_code.setClickable(false);
        // Integer division truncates, so 5,400 ms left shows "(5) 秒".
        btn_code.setText("(" + millisUntilFinished / 1000 + ") 秒");
    }
}
