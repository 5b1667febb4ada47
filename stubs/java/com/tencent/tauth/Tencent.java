// Stand-in for the QQ login SDK's Tencent entry class, which no registry serves. Plain stand-in:
// the QQ client is not installed, so no session is ever valid and login() reports an error
// through the listener (on the main thread) without opening anything. Only after a test's own call
// to loginNextForTest(accessToken, openid) does the next login() open QQ's login screen for a
// result (REQUEST_LOGIN) carrying that answer; the result that screen returns reaches the app's
// onActivityResult, which hands it to onActivityResultData, and that calls the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Error code for "the QQ client is not installed". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    /** Request code of QQ's login screen. */
    public static final int REQUEST_LOGIN = 11101;

    private static final String ACTION_LOGIN = "com.tencent.tauth.standin.LOGIN";

    /** Set only by loginNextForTest(); used up by the next login. */
    private static volatile String[] loginNext;

    private final String appId;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || context == null) {
            return null;
        }
        return new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** For tests only: the next login is answered by QQ's login screen with this token and openid. */
    public static void loginNextForTest(String accessToken, String openid) {
        loginNext = new String[] {accessToken, openid};
    }

    /** No session is kept, so there is never a valid one. */
    public boolean isSessionValid() {
        return false;
    }

    /** Ends the current session; there is none to end. */
    public void logout(Context context) {
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        String[] answer = loginNext;
        loginNext = null;
        if (answer != null) {
            activity.startActivityForResult(new Intent(ACTION_LOGIN)
                    .putExtra("access_token", answer[0]).putExtra("openid", answer[1]), REQUEST_LOGIN);
            return 0;
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ，无法使用QQ登录", null));
                }
            });
        }
        return ERROR_QQ_NOT_INSTALLED;
    }

    /**
     * Hands the result of QQ's login screen to the listener: its token and openid as a JSONObject
     * to onComplete, or onCancel when the screen was left. Returns false for any other request.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                JSONObject response = new JSONObject();
                try {
                    response.put("access_token", data.getStringExtra("access_token"));
                    response.put("openid", data.getStringExtra("openid"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(response);
            } else {
                listener.onCancel();
            }
        }
        return true;
    }
}
