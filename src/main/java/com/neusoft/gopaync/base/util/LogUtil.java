/*
 * Logs an error under a plain string tag by passing it straight to Logger.e.
 */
package com.neusoft.gopaync.base.util;

/**
 * 日志工具，与 Logger 输出方式相同。
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
