/*
 * Classes a device as low-spec through ActivityManager: either the system's low-RAM flag or a
 * per-app heap limit of at most 64 MB.
 */
package com.neusoft.gopaync.base.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 设备性能
 */
public class DeviceUtils {

    /** 单个应用可用堆内存不超过此值（MB）的设备视为低配 */
    private static final int LOW_MEMORY_CLASS = 64;

    /**
     * 是否为低配设备：系统标记为低内存设备，或应用可用堆内存不超过 64MB。
     */
    public static boolean isLowSpec(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no service available, the device is treated as not low-spec.
        if (am == null) {
            return false;
        }
        return am.isLowRamDevice() || am.getMemoryClass() <= LOW_MEMORY_CLASS;
    }
}
