/*
 * Each call to get makes a new wrapper over the same preferences file, so all instances share
 * data. put saves with apply, which returns before the disk write, and getAsString reads the
 * in-memory copy, which already holds the new value.
 */
package com.neusoft.si.j2clib.webview.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * H5 页面的原生持久化存储（Native.saveNativeStorage / Native.getNativeStorage），
 * 以键值对保存在应用私有的 SharedPreferences 中，应用重启后仍在。
 */
public class NativeStorage {

    private static final String PREFS_NAME = "j2clib_native_storage";

    private final SharedPreferences prefs;

    private NativeStorage(Context context) {
        // The application context keeps no activity alive; the file name differs from the j2jlib
        // storage, so the two libraries' values never mix.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static NativeStorage get(Context context) {
        return new NativeStorage(context);
    }

    /**
     * 保存 value；value 为 null 时删除该键
     */
    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * 读取保存的值，没有时返回 null
     */
    public String getAsString(String key) {
        return prefs.getString(key, null);
    }
}
