/*
 * Writes INFO and ERROR messages to the Android log. Once setHandler has supplied a Handler, it
 * also posts each message to that Handler as a Message whose obj is the text "[LEVEL]message\n",
 * without the tag. The handler is static, so every caller shares it.
 */
package com.neusoft.si.j2clib.bdspeech.core.logging;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Logger {
    /**
     * Receiver for copies of each log line. While it is null, only the Android log is written.
     */
    private static Handler handler;

    /**
     * Simply Logs as info on Log
     */
    public static void info(String message) {
        info("MyLogger", message);
    }

    /**
     * Simply Logs as info on Log
     */
    public static void info(String tag, String message) {
        log("INFO", tag, message);
    }

    /**
     * Simply Logs as error on Log
     */
    public static void error(String message) {
        error("MyLogger", message);
    }

    /**
     * Simply Logs as error on Log
     */
    public static void error(String tag, String message) {
        log("ERROR", tag, message);
    }

    public static void setHandler(Handler handler) {
        Logger.handler = handler;
    }

    /**
     * The public methods pass only "INFO" or "ERROR" as the level. For example, error("boom") logs
     * under tag "MyLogger" and posts "[ERROR]boom\n".
     */
    private static void log(String logLevel, String tag, String message) {
        if (logLevel.equals("INFO")) {
            Log.i(tag, message);
        } else if (logLevel.equals("ERROR")) {
            Log.e(tag, message);
        }
        if (handler != null) {
            Message msg = Message.obtain();
            String logStr = "[" + logLevel + "]" + message + "\n";
            msg.obj = logStr;
            handler.sendMessage(msg);
        }
    }
}
