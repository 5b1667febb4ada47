package com.pingan.ai.detect.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 检测辅助工具
 */
public class DetectUtils {
    /**
     * Manifest meta-data under which the app declares the detector's licence key.
     */
    public static final String META_KEY = "com.pingan.ai.detect.LICENSE_KEY";

    /**
     * The licence key from the application's meta-data, or null when none is declared.
     */
    public static String readKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(META_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Clockwise rotation (0, 90, 180 or 270) that turns a preview frame upright. The preview buffer
     * is the sensor's image for either camera, so the camera's orientation alone decides it; the
     * mode is not needed for it. Other angles are rounded down to a quarter turn.
     */
    public static int getRotation(int cameraMode, int cameraOri) {
        int degrees = ((cameraOri % 360) + 360) % 360;
        return degrees / 90 * 90;
    }
}
