/*
 * Wraps Android runtime permissions: checkPermissionArray requests whatever is missing, and
 * verifyPermissions checks the answers that later arrive in onRequestPermissionsResult.
 */
package com.neusoft.gopaync.base.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {

    /**
     * 检查一组权限。全部已授予时返回 true；否则为未授予的权限发起申请并返回 false，
     * 结果由 activity 的 onRequestPermissionsResult 以 requestCode 收到。
     */
    public static boolean checkPermissionArray(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<String>();
        // An empty permissions array leaves the list empty, so true is returned and no request is
        // made.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, so grantResults in the callback cover just
        // that subset, in the same order.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    /**
     * 申请结果是否全部授予；结果为空（申请被中断）时为 false。
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // A single entry that is not granted makes the whole result false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
