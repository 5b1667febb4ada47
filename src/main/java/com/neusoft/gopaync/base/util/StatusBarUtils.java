/*
 * Colors the status bar and switches its icons between dark and light. statusBarLightMode returns
 * the way it used, and that value must be passed back to statusBarDarkMode, which undoes only what
 * that way set.
 */
package com.neusoft.gopaync.base.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与图标深浅
 */
public class StatusBarUtils {

    /** 未能设置 */
    public static final int STYLE_NONE = 0;

    /** 通过 View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR 设置（Android 6.0 起） */
    public static final int STYLE_ANDROID_M = 3;

    /**
     * 设置状态栏背景色（Android 5.0 起有效）。
     *
     * @param colorResId 颜色资源 id
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must stop using a translucent status bar and draw the system bar
            // backgrounds itself; otherwise the color set next is not shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    /**
     * 状态栏改为浅色模式（深色图标和文字）。
     *
     * @return 设置所用的方式，交给 statusBarDarkMode 恢复；未能设置时为 STYLE_NONE
     */
    public static int statusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR keeps the other system UI flags and only adds the light-status-bar bit.
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            return STYLE_ANDROID_M;
        }
        return STYLE_NONE;
    }

    /**
     * 状态栏恢复为深色模式（浅色图标和文字）。
     *
     * @param type statusBarLightMode 的返回值
     */
    public static void statusBarDarkMode(Activity activity, int type) {
        // Any type other than STYLE_ANDROID_M, such as STYLE_NONE, leaves the bar unchanged.
        if (type == STYLE_ANDROID_M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // AND with the inverted bit clears just that flag and keeps the rest.
            decor.setSystemUiVisibility(
                    decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
