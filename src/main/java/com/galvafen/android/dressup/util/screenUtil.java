/*
 * Static helpers for screens: a toast that can be raised from any thread, a phone-number check,
 * dp/px conversion and date formatting.
 */
package com.galvafen.android.dressup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class screenUtil {

    // 也会在网络线程里调用,交给主线程显示
    public static void showAlert(final String message, final boolean isShort, final Context context) {
        // Posting to a Handler on the main looper lets worker threads call this; the toast appears
        // on a later main-loop turn, after this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }

    // 大陆手机号: 1[3-9]开头的11位数字
    public static boolean isMobile(String mobile) {
        // matches must cover the whole string: "15912345678" passes, while "12912345678" and any
        // 12-digit string fail.
        return mobile.matches("1[3-9]\\d{9}");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds non-negative results to the nearest int: 7 dp at
        // density 1.5 gives 10.5 + 0.5 = 11.0, so 11.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String formatDate(String pattern, long millis) {
        // A new formatter is built on each call, with Locale.CHINA fixing month and day names.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
