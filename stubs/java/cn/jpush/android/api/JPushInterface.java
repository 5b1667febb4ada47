// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
// Plain stand-in: no push service is present, so nothing registers with a push server and no
// notification is ever shown. The calls the app makes only keep the state they set.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean debugMode;
    private static Context appContext;
    private static boolean resumed;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Keeps the application context. Without the push service no registration id is issued, so
     * no REGISTRATION broadcast ever reaches the app's receiver.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    /**
     * Clears the notifications that the push service posted. This stand-in posts none, so there
     * is nothing to clear; the app's own notifications are left alone.
     */
    public static void clearAllNotifications(Context context) {
    }
}
