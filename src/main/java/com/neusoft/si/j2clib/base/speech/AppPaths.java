/*
 * Android helpers for reading the app's own version and for resolving directories under a folder
 * on external storage named after the package. getAppPath builds that root once and caches it in a
 * static field. Every named subdirectory (data, update, temp, cache or a caller-chosen name) goes
 * through getOrCreateDir, which resolves against that root and creates the folder if it is absent.
 */
package com.neusoft.si.j2clib.base.speech;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppPaths {
    public static int getVersionCode(Context context)  {
        // -1 is returned when the package manager cannot find this package.
        int versionCode = -1;
        try{
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            Log.e("appsystem", e.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context context){
        // "未知" is the fallback when the package lookup fails.
        String versionName = "未知";
        try{
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e){
            Log.e("appsystem", e.getMessage());
        }
        return versionName;
    }

    /**
     * Cached root directory, shared by all callers for the life of the process; the Context passed
     * on later calls is not used again once this is set.
     */
    private static File appDir;
    private static void initAppPath(Context context){

        // Root is <external storage>/<package name>, for example
        // /storage/emulated/0/com.example.app.
        appDir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if(!appDir.exists()){

            // The boolean result of mkdirs is ignored, so the returned File may point to a folder
            // that was not created.
            appDir.mkdirs();

        }

    }

    public static File getAppPath(Context context){

        if(appDir == null){

            initAppPath(context);

        }

        return appDir;

    }

    private static File getOrCreateDir(Context context, String dirName){

        // dirName is resolved relative to the cached app root, so "data" gives <root>/data.
        File dir = new File(getAppPath(context), dirName);
        if(!dir.exists()){

            dir.mkdirs();

        }

        return dir;

    }

    public static File getDefAppPath(Context context,String appName){

        return getOrCreateDir(context, appName);

    }

    public static File getAppDataPath(Context context){

        return getOrCreateDir(context, "data");

    }

    public static File getAppUpdatePath(Context context){

        return getOrCreateDir(context, "update");

    }

    public static File getAppTempPath(Context context){

        return getOrCreateDir(context, "temp");

    }

    public static File getAppCachePath(Context context){

        return getOrCreateDir(context, "cache");

    }

}
