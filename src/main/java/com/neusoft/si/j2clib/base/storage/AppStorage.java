/*
 * Process-wide holder of a Context that derives the app's storage paths under its internal files
 * folder and unpacks bundled assets there. The base is <filesDir>/hyy, with h5 and pic folders
 * inside it. unzipAndInit copies the assets folder "xz" into the h5 folder through
 * FileUtils.copyFilesFromAssets, which first wipes any existing h5 contents.
 */
package com.neusoft.si.j2clib.base.storage;

import android.content.Context;
import android.os.Environment;

import com.neusoft.si.j2clib.base.speech.FileUtils;

import java.io.File;

/**
 * An APP file storage helper class.
 */
public class AppStorage {
    private Context context;

    /**
     * Created lazily on the first getInstance call; there is no locking, and the instance lives
     * for the whole process.
     */
    private static AppStorage instance;

    private AppStorage(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; later arguments are ignored.
     */
    public static AppStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AppStorage(context);
        }
        return instance;
    }

    /**
     * 将assets中的文件复制到内部存储器的h5目录
     */
    public void unzipAndInit() {
        // Nothing is unzipped: the asset folder is copied file by file, and h5 is deleted and
        // rebuilt on every call.
        String extractPath = getAssetsPath();
        String destinationPath = getStorageInitPath();

        FileUtils.copyFilesFromAssets(context, extractPath, destinationPath);
    }

    /**
     * 获取APP全部资源存放的路径
     */
    public String getStorageInitPath() {
        return getBasePath() + File.separator + "h5";
    }

    /**
     * 获取APP pic存放的路径
     */
    public String getStoragePicPath() {
        return getBasePath() + File.separator + "pic";
    }

    /**
     * 获取APP文件存放的根路径，默认为内部存储器
     */
    public String getBasePath() {
        // Example: with filesDir /data/data/<package>/files this returns
        // /data/data/<package>/files/hyy.
        return getInternalRoot() + File.separator + "hyy";
    }

    /**
     * 获取内部存储器绝对路径
     */
    public String getInternalRoot() {
        // Computed on every call from the stored Context, so no path is cached.
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取外部存储器绝对路径
     */
    public String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private String getAssetsPath() {
        return "xz";
    }
}
