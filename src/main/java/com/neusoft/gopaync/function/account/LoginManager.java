/*
 * Guards an action behind a login check. When LoginModel reports no user permission, it calls the
 * caller's onNeedLogin, reopens the face login screen and keeps the callback in a static field.
 * Otherwise it clears that field and runs the callback straight away. Other code reads the kept
 * callback through getAgent and drops it with cancel.
 */
package com.neusoft.gopaync.function.account;

import android.content.Context;
import android.content.Intent;

import com.neusoft.gopaync.account.FaceLoginActivity;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.gesturelock.storage.GestureStorage;

/**
 * 登录管理器
 */
public class LoginManager {

    /**
     * Callback waiting for login to finish; set only when run found login was needed, and null
     * after an immediate run or cancel.
     */
    private static LoginCallback agent;

    public static void run(Context context, LoginCallback callback) {
        if (context == null) {
            return;
        }
        if (needsLogin()) {
            callback.onNeedLogin();
            Intent intent = new Intent();
            // Any open face login screen is finished first, so a fresh one replaces it.
            if (FaceLoginActivity.instance() != null) {
                FaceLoginActivity.instance().finish();
            }
            intent.setClass(context, FaceLoginActivity.class);
            // Android requires NEW_TASK when the context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            agent = callback;
        } else {
            agent = null;
            callback.execute();
        }
    }

    private static boolean needsLogin() {
        return !LoginModel.getUserPermission();
    }

    public static LoginCallback getAgent() {
        return agent;
    }

    public static LoginMenuOption getLoginMenuOption() {
        boolean permission = LoginModel.getUserPermission();
        if (!permission) {
            return LoginMenuOption.OPTION_LOGIN;
        } else {
            return LoginMenuOption.OPTION_LOGOUT;
        }
    }

    public enum LoginMenuOption {
        OPTION_LOGIN,
        OPTION_LOGOUT
    }


    public static void cancel() {
        agent = null;
    }

    /**
     * 启动人脸登录页面
     */
    public static void startUnionLogin(Context context){
        Intent intent = new Intent();
        if (FaceLoginActivity.instance() != null) {
            FaceLoginActivity.instance().finish();
        }
        intent.setClass(context, FaceLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 验证是否存在用户手势
     */
    public static boolean isUserGesture(String phone ){
        // An empty phone returns false without checking gesture storage.
        if(StringUtils2.isEmpty(phone)){
            return false;
        }
        return GestureStorage.containsInHistory(phone);
    }

}
