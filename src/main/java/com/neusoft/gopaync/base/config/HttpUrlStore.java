/*
 * Keeps the base URL of each backend service in a private SharedPreferences file and hands it out
 * with a built-in fallback. Every public loader calls loadUrl with its logical key. loadUrl reads
 * the entry stored under Checksum.Crc32 of that key and falls back to getDefaultHttpUrl when the
 * entry is missing or blank. Every public saver strips one trailing slash, then calls saveUrl,
 * which writes under the same transformed key and commits synchronously. Because loaders and
 * savers share that key transform, a value written by a saver is what the matching loader returns
 * next.
 */
package com.neusoft.gopaync.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaync.base.util.Checksum;
import com.neusoft.gopaync.base.util.CipherUtils;
import com.neusoft.gopaync.base.util.Logger;

import java.io.IOException;

/**
 * <p>
 * 服务器地址存储
 */
public class HttpUrlStore {

    /**
     * 服务器URL定义
     */
    private static final String KEY_BASE_HTTP_URL = "basehttpurl"; //基础功能
    /**
     * These are logical key names. They are never stored as-is, only passed through
     * Checksum.Crc32, and getDefaultHttpUrl switches on these exact strings.
     */
    private static final String KEY_STORE_HTTP_URL = "storehttpurl"; //商城
    private static final String KEY_PASSPORT_HTTP_URL = "passporthttpurl"; //认证服务
    private static final String KEY_SMS_HTTP_URL = "smshttpurl"; //短信服务
    private static final String KEY_IMAGE_HTTP_URL = "imagehttpurl"; //图片服务器
    private static final String KEY_CMCL_HTTP_URL = "cmclhttpurl"; //CMCL服务
    private static final String KEY_YBB_HTTP_URL = "ybbhttpurl"; //云保宝登录服务
    private static final String STORE_HTTP_FILE = "HTTP"; //服务器URL配置文件名

    /**
     *  从Share文件中读取基础功能地址
     */
    public static String loadBaseHttpUrl(Context context) {

        // Returns the saved base URL, a default when nothing non-blank is saved, or null if
        // reading the preferences throws.
        return loadUrl(context, STORE_HTTP_FILE, KEY_BASE_HTTP_URL);
    }
    /**
     *  向Share文件中存入基础功能地址
     */
    public static boolean saveBaseHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_BASE_HTTP_URL);
    }

    /**
     * 从Share文件中读取商城地址
     */
    public static String loadStoreHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_STORE_HTTP_URL);
    }

    public static boolean saveStoreHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_STORE_HTTP_URL);
    }
    /**
     * 从Share文件中读取认证服务地址
     */
    public static String loadPassportHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_PASSPORT_HTTP_URL);
    }

    public static boolean savePassportHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_PASSPORT_HTTP_URL);
    }
    /**
     * 从Share文件中读取短信服务地址
     */
    public static String loadSmsHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_SMS_HTTP_URL);
    }

    public static boolean saveSmsHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_SMS_HTTP_URL);
    }

    /**
     * 从Share文件中读取图片服务器地址，并拼接图片ID
     */
    public static String loadImageHttpUrlString(Context context, String imageIdString) {

        // The image id is appended with no separator, so the stored or default address must
        // already end where the id begins, as the default does with its trailing id= parameter.
        return loadUrl(context, STORE_HTTP_FILE, KEY_IMAGE_HTTP_URL) + imageIdString;
    }

    public static String loadImageHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_IMAGE_HTTP_URL);
    }

    public static boolean saveImageHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_IMAGE_HTTP_URL);
    }

    /**
     * 从Share文件中读取CMCL服务地址
     */
    public static String loadCmclHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_CMCL_HTTP_URL);
    }
    /**
     * 向Share文件中存入CMCL服务地址
     */
    public static boolean saveCmclHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_CMCL_HTTP_URL);
    }

    /**
     * 从Share文件中读取云保宝登录服务地址
     */
    public static String loadYbbHttpUrl(Context context) {

        return loadUrl(context, STORE_HTTP_FILE, KEY_YBB_HTTP_URL);
    }
    /**
     * 向Share文件中存入云保宝登录服务地址
     */
    public static boolean saveYbbHttpUrl(Context context, String url) {

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return saveUrl(context, url, STORE_HTTP_FILE, KEY_YBB_HTTP_URL);
    }

    /* 根据key获取文件中对应的地址信息（统一处理）*/
    private static String loadUrl(Context context, String stoarge, String key) {

        // Stays null if anything below throws, so callers can get null rather than a default.
        String returnString = null;
        String httpUrlString = null;

        try {

            SharedPreferences preferences = getPreferences(context);
            // Entries live under the transformed key, not the logical name. The empty-string
            // fallback sends a missing entry into the default branch below.
            httpUrlString = preferences.getString(Checksum.Crc32(key), "");
            // Whitespace-only text also counts as unset: saving " " stores it unchanged, and the
            // next load returns the default instead.
            if ((httpUrlString == null) || (httpUrlString.trim().length() <= 0)) {
                returnString = getDefaultHttpUrl(key);
            } else {
                returnString = httpUrlString;
            }
        } catch (Exception e) {
            Logger.e(HttpUrlStore.class.getSimpleName(), e.getMessage());
        }

        return returnString;
    }

    /* 根据key存入对应的地址信息（统一处理）*/
    private static boolean saveUrl(Context context, String value, String stoarge, String key) {

        boolean result = false;

        try {

            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Must use the same key transform as loadUrl, or saved values would never be found.
            editor.putString(Checksum.Crc32(key), value);
            // commit writes synchronously and reports whether the write succeeded. If an exception
            // is thrown first, the result stays false.
            result = editor.commit();

        } catch (Exception e) {
            Logger.e(HttpUrlStore.class.getSimpleName(), e.getMessage());
        }

        return result;
    }

    /* 获取默认地址信息 */
    private static String getDefaultHttpUrl(String key) {

        String defaultHttpUrl = "";

        // Switches on the logical key before any transform. A key with no case yields an empty
        // string, which loadUrl returns as it is.
        switch (key) {

            case KEY_BASE_HTTP_URL:
                defaultHttpUrl = "http://service.example:8021/t-core";
                break;
            case KEY_STORE_HTTP_URL:
                defaultHttpUrl = "http://service.example:8021/mshop";
                break;
            case KEY_PASSPORT_HTTP_URL:
                defaultHttpUrl = "https://gateway.example:8091";
                break;
            case KEY_SMS_HTTP_URL:
                defaultHttpUrl = "https://gateway.example:8092";
                break;
            case KEY_IMAGE_HTTP_URL:
                defaultHttpUrl = "http://service.example:8021/resource/r/image.action?id=";
                break;
            case KEY_CMCL_HTTP_URL:
                defaultHttpUrl = "http://203.0.113.4:8006/wechat/html";
                break;
            case KEY_YBB_HTTP_URL:
                defaultHttpUrl = "http://203.0.113.10:8081";
                break;
        }

        return defaultHttpUrl;
    }

    /**
     * 获取地址配置所在的SharedPreferences
     * @param context
     */
    private static SharedPreferences getPreferences(Context context) {
        // Every URL shares this one private preferences file, named by STORE_HTTP_FILE.
        return context.getSharedPreferences(STORE_HTTP_FILE, Context.MODE_PRIVATE);
    }

    public static void main(String[] args) {

        try {

            String warp = "";
            System.out.println(CipherUtils.encrypt(warp, HttpUrlStore.STORE_HTTP_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
