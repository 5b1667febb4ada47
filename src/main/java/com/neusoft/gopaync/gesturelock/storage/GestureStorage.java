/*
 * Keeps two app preferences for the gesture lock: a history of user names, each ended by a comma,
 * and a stored time value. The history methods read "gesture_history", test membership by
 * searching for the name followed by a comma, and write the changed string back. The time methods
 * convert a long to and from text under "gesture_time".
 */
package com.neusoft.gopaync.gesturelock.storage;

import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.init.BaseApplication;

/**
 * 手势密码相关的存储
 */
public class GestureStorage {

    /**
     * 把用户账户存储进历史
     */
    public static void addToHistory(String userName) {
        if (StringUtils2.isEmpty(userName)) return;
        String history = PrefUtils.getSharePrefStr(BaseApplication.getAppContext(), "gesture_history");
        if (history == null) {
            history = "";
        }
        // Names already present are not added again, so calling this twice with the same name
        // leaves one entry.
        if (!history.contains(userName + ",")) {
            StringBuilder sb = new StringBuilder(history);
            // New names go to the front, so adding a and then b gives the string "b,a,".
            sb.insert(0, userName + ",");
            PrefUtils.setSharePref(BaseApplication.getAppContext(), "gesture_history", sb.toString());
        }
    }
    /**
     * 把用户账户从历史中删除
     */
    public static void removeFromHistory(String userName) {
        if (StringUtils2.isEmpty(userName)) return;
        String history = PrefUtils.getSharePrefStr(BaseApplication.getAppContext(), "gesture_history");
        if (history == null) {
            return;
        }
        if (history.contains(userName + ",")) {
            // replace drops every occurrence of the name and its comma; for example, removing a
            // from "b,a," leaves "b,".
            history = history.replace(userName + ",", "");
            PrefUtils.setSharePref(BaseApplication.getAppContext(), "gesture_history", history);
        }
    }
    /**
     * 判断是否是历史用户
     */
    public static boolean containsInHistory(String userName) {
        String history = PrefUtils.getSharePrefStr(BaseApplication.getAppContext(), "gesture_history");
        if (history == null) {
            return false;
        }
        if (history.contains(userName + ",")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取存储的手势时间值，未存储时为0
     */
    public static long getGestureTime(){
        String time = PrefUtils.getSharePrefStr(BaseApplication.getAppContext(), "gesture_time");
        // A missing or empty value reads as 0, and any other non-numeric text makes Long.parseLong
        // throw NumberFormatException.
        return Long.parseLong(time == null || "".equals(time) ? "0" : time);
    }
    /**
     * 存储手势时间值
     */
    public static void putGestureTime(long count){
        PrefUtils.setSharePref(BaseApplication.getAppContext(), "gesture_time", String.valueOf(count));
    }
}
