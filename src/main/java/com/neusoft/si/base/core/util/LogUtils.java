/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug or error
 * level.
 */
package com.neusoft.si.base.core.util;

import android.util.Log;

/**
 * 日志输出，封装 android.util.Log；null 文本记为 "null"
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
