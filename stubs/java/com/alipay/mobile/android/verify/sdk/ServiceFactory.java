// Stand-in for the Alipay identity-verification SDK's ServiceFactory, which no registry serves.
// Plain stand-in (identity verification): no Alipay client takes part. startService hands the app
// its result callback at once (on the main thread) with resultStatus "9001", the status that
// tells the app the verification step is over and its outcome must be asked of the app's own
// server; the server, not this stand-in, says whether the person passed. Only a test's own call
// to answerNextForTest(status) makes the next verification end with another status.
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    /** The verification step is over; the result is to be queried from the server. */
    public static final String STATUS_QUERY_SERVER = "9001";

    /** Biz code of a face verification. */
    public static final String BIZ_CODE_FACE = "FACE";

    private static final ServiceFactory INSTANCE = new ServiceFactory();

    /** Set only by answerNextForTest(); used up by the next verification. */
    private static volatile String nextStatus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ServiceFactory() {
    }

    public static ServiceFactory build() {
        return INSTANCE;
    }

    /** For tests only: the next verification ends with this resultStatus. */
    public static void answerNextForTest(String resultStatus) {
        nextStatus = resultStatus;
    }

    /** The biz code the app sends to its server when it asks for a verification. */
    public String getBizCode(Context context) {
        return BIZ_CODE_FACE;
    }

    /**
     * Starts the verification described by params (certifyId, url, bizCode) and reports its end
     * to callback.
     */
    public void startService(Activity activity, JSONObject params, final ICallback callback) {
        if (callback == null) {
            return;
        }
        final Map<String, String> response = new HashMap<>();
        response.put("resultStatus", nextStatus != null ? nextStatus : STATUS_QUERY_SERVER);
        nextStatus = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
