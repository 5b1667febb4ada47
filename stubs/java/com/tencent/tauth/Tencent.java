// Stand-in for the QQ login SDK's Tencent entry class, which no registry serves. Plain stand-in:
// the QQ client is not installed, so no session is ever valid and login() reports an error
// through the listener (on the main thread) without opening anything. As no QQ screen is ever
// started, no activity result belongs to this SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Error code for "the QQ client is not installed". */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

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

    /** No login ever succeeds, so there is never a session. */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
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

    /** Returns false: the result never comes from a QQ screen, so the listener is not called. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
