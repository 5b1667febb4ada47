package com.neusoft.commpay.base.common.util;

import android.util.Log;

/**
 * 日志工具，对android.util.Log的静态封装
 */
public class AppLogger {

    /**
     * Logs under the simple name of the class as the tag.
     */
    public static void e(Class<?> clazz, String msg) {
        e(clazz.getSimpleName(), msg);
    }

    /**
     * Log.e rejects a null message, so null is logged as the text "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
