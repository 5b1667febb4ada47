/*
 * Reports whether the device is connected and supplies a device identifier. The identifier is the
 * IMEI when the phone-state permission is held and the IMEI can be read, and otherwise a random ID
 * generated once and kept in the "device_info" preferences.
 */
package com.neusoft.gopaync.base.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 网络状态与设备标识
 */
public class NetworkUtils {

    private static final String PREF_FILE = "device_info";
    private static final String PREF_UUID = "device_uuid";

    /**
     * 是否有可用的网络连接。context 为 null 时视为无网络。
     */
    public static boolean isOpenNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 设备标识：有电话权限且系统允许读取时为 IMEI，否则为首次调用时生成并保存的 UUID，
     * 之后一直返回同一个值。
     */
    public static String getIMEIOrUuid(Context context) {
        String imei = null;
        // Without READ_PHONE_STATE the IMEI is not attempted at all.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                // Since Android 10 only privileged apps may read the IMEI.
                imei = null;
            }
        }
        // An empty IMEI is treated like none. The stored ID is used only when no IMEI is read, so
        // granting the permission later makes this return the IMEI instead.
        if (imei != null && imei.length() > 0) {
            return imei;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String uuid = prefs.getString(PREF_UUID, null);
        if (uuid == null) {
            // Removing the dashes leaves 32 hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the ID is on disk before it is returned.
            prefs.edit().putString(PREF_UUID, uuid).commit();
        }
        return uuid;
    }
}
