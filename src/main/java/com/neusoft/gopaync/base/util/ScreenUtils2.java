/*
 * Gives the width in pixels of the activity's default display, read through its window manager
 * into a freshly filled DisplayMetrics.
 */
package com.neusoft.gopaync.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 窗口尺寸
 */
public class ScreenUtils2 {

    /**
     * Activity 所在窗口的宽度（像素）
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
