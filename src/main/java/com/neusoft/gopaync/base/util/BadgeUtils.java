package com.neusoft.gopaync.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标（未读消息数）。
 * <p>
 * Sent as the BADGE_COUNT_UPDATE broadcast that several launchers listen for; on launchers
 * that take the count from notifications instead, the pushed notifications themselves show it.
 * The icon resource is the one such notifications use; this broadcast carries no icon.
 */
public class BadgeUtils {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * 设置角标数字
     */
    public static void setBadgeCount(Context context, int count, int iconResId) {
        Intent launchIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    /**
     * 清除角标
     */
    public static void resetBadgeCount(Context context, int iconResId) {
        setBadgeCount(context, 0, iconResId);
    }
}
