/*
 * Collects static helpers shared across screens: a global double-tap guard, sizing and clearing
 * the app's internal and external cache directories, today's date string, dp-to-pixel conversion
 * and hiding the soft keyboard. The cache helpers walk directories recursively, while the date and
 * dip2px helpers hand off to screenUtil.
 */
package com.galvafen.android.dressup;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galvafen.android.dressup.util.screenUtil;

import java.io.File;

public class PublicClass {

    /**
     * Starting at -500 keeps the very first click from counting as fast: at uptime 0, 0 - (-500) =
     * 500, which is not below 500. One timestamp serves every caller across all screens.
     */
    private static long lastClickTime = -500;

    // 距上次点击不到0.5秒
    public static boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Example: 1,572,864 bytes gives 1536 KB, not under 1024, so mb is 1.5 and
        // Math.round(15.0) / 10.0 yields "1.5MB"; one decimal place is kept at each unit.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return Math.round(kb * 10) / 10.0 + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return Math.round(mb * 10) / 10.0 + "MB";
        }
        return Math.round(mb / 1024 * 10) / 10.0 + "GB";
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File f : file.listFiles()) {
            size += getFolderSize(f);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        for (File f : dir.listFiles()) {
            // Subdirectories are emptied before their own delete call, because File.delete only
            // removes empty directories; the top directory itself is kept.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    // 今天的日期,如 2016年05月12日 星期四
    public static String getDate() {
        return screenUtil.formatDate("yyyy年MM月dd日 EEEE", System.currentTimeMillis());
    }

    public static int dip2px(Context context, float dpValue) {
        return screenUtil.dip2px(context, dpValue);
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
