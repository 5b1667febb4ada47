/*
 * Saves, reads and removes the latest expiry reminder text in shared preferences. The key is a
 * fixed prefix plus the current user id, so each user keeps a separate entry.
 */
package com.neusoft.gopaync.enterprise.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.LoginModel;

public class RemindPrefs {

    // 保存最后一次到期提醒
    public static void saveLastRemind(Context context, String str) {
        try {
            PrefUtils.setSharePref(context, "pref_ent_last_remind_"
                    + LoginModel.getUserId(), str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取出最后一次到期提醒，为空时返回null
    public static String getLastRemind(Context context) {
        String lastRemind = null;
        try {
            lastRemind = PrefUtils.getSharePrefStr(context,
                    "pref_ent_last_remind_" + LoginModel.getUserId());
            // A missing value and an empty one are both returned as null. If an exception is
            // thrown, it is printed and null is returned.
            if (lastRemind == null || lastRemind.equals("")) {
                lastRemind = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastRemind;
    }

    //清除最后一次到期提醒
    public static void clearLastRemind(Context context) {
        // Removes the key directly from this named preferences file with a blocking commit,
        // without going through PrefUtils.
        SharedPreferences settings = context.getSharedPreferences("com.neusoft.si.base.gloabl", 0);
        SharedPreferences.Editor commit = settings.edit().remove("pref_ent_last_remind_"
                + LoginModel.getUserId());
        commit.commit();
    }
}
