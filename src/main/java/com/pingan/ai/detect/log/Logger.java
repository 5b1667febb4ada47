/*
 * Static wrappers over android.util.Log that drop every message unless the enabled flag is true.
 * The flag starts false and changes only through setDebug, which FaceDetector.setLoggerEnable
 * calls. Overloads with one argument use the fixed tag "PaFaceDetector". The log methods write at
 * debug level and the error methods at error level.
 */
package com.pingan.ai.detect.log;

import android.util.Log;

public class Logger {
    /**
     * A static default of false, so nothing is logged until setDebug(true) is called.
     */
    private static boolean enabled;

    public static void d (String tag,String msg){
        if(enabled){
            Log.d(tag,msg);
        }
    }

    public static void d(String msg) {
        if(enabled) {
            Log.d("PaFaceDetector", msg);
        }
    }

    public static void v(String msg){
        if(enabled) {
            Log.v("PaFaceDetector", msg);
        }
    }

    public static void v(String tag,String msg){
        if(enabled){
            Log.v(tag,msg);
        }
    }

    public static void log(String msg) {
        if(enabled) {
            Log.d("PaFaceDetector", msg);
        }
    }

    public static void log(String tag,String msg){
        if(enabled){
            Log.d(tag,msg);
        }
    }

    public static void i(String tag,String msg){
        if(enabled){
            Log.i(tag,msg);
        }
    }

    public static void i(String msg){
        if(enabled) {
            Log.i("PaFaceDetector", msg);
        }
    }

    public static void error(String tag,String msg){
        if(enabled){
            Log.e(tag,msg);
        }
    }

    public static void error(String msg) {
        if(enabled) {
            Log.e("PaFaceDetector", msg);
        }
    }

    public static void setDebug(boolean debug){
        Logger.enabled = debug;
    }

}
