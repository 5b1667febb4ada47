package com.pingan.ai.request.biap.util;

import android.util.Log;

/**
 * 请求日志
 */
public class RequestLogger {
    private static final String TAG = "RequestLogger";

    /**
     * Log.e rejects a null message, so null is logged as the text "null".
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
