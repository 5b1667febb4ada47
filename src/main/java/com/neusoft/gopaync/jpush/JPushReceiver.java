/*
 * Receives JPush broadcasts and logs each action together with all its extras. When a notification
 * arrives, a badge counter stored in shared preferences under "BADGE_NUM" is incremented, saved
 * and shown on the launcher icon. Opening a notification starts the message category list and
 * sends a "MAINACTIVITY_NEW_ORDER" broadcast. Registration, custom messages, rich-push callbacks,
 * connection changes and unknown actions are only logged.
 */
package com.neusoft.gopaync.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.message.MessageCategoryListActivity;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        // Each branch compares the action string, so an action matches at most one branch;
        // anything unmatched falls through to the final log line.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[JPushReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            // Read, add one, show, then save: a stored value of 3 puts 4 on the icon and writes 4
            // back, so each notification raises the badge by exactly one.
            int badgeNum = PrefUtils.getSharePrefInt(context, "BADGE_NUM") + 1;
            BadgeUtils.setBadgeCount(context, badgeNum, R.drawable.ico_red_circle);
            PrefUtils.setSharePref(context, "BADGE_NUM", badgeNum);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 用户点击打开了通知");
            Intent i = new Intent(context, MessageCategoryListActivity.class);  //自定义打开的界面
            // NEW_TASK is required when starting an activity from a receiver's context, which has
            // no task of its own; CLEAR_TOP reuses an existing instance and closes the activities
            // above it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            Intent intentOrder = new Intent();
            // A second broadcast goes out after the screen is launched, so any receiver registered
            // for this action can react to the opened notification.
            intentOrder.setAction("MAINACTIVITY_NEW_ORDER");
            intentOrder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intentOrder);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each value is read with the getter matching its type: the notification ID as an int and
        // the connection flag as a boolean. Calling getString on those keys would log a type
        // warning and return null instead of the value.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
