package com.neusoft.gopaync.base.util;

import android.util.Log;

/**
 * 日志输出工具，封装 android.util.Log。
 * <p>
 * The tag may be a String, a Class (its simple name is used) or any other object (the simple name
 * of its class is used). A null message is logged as "null", because Log refuses null text.
 */
public class Logger {

    public static void d(Object tag, String msg) {
        Log.d(tagOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tagOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tagOf(tag), String.valueOf(msg));
    }

    private static String tagOf(Object tag) {
        if (tag == null) {
            return "Logger";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }
}
