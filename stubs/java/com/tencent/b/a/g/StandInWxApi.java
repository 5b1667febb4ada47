// Stand-in for the WeChat client behind the WeChat OpenSDK's IWXAPI (com.tencent.b.a.g.a_2); no
// registry serves the SDK under the names the app uses. Answers unpaid/cancelled: a login or
// payment request is answered at once as cancelled by the user (error code -2), the way WeChat
// answers: it opens the app's <package>.wxapi.WXEntryActivity (login) or
// <package>.wxapi.WXPayEntryActivity (payment) with the response, which that activity hands to
// handleIntent. A payment is answered as paid only after a test called d_2.payNextForTest(), and a
// login is answered as authorised, with the code the test gave, only after d_2.loginNextForTest().
// sendReq returns false when the request is of another kind or the entry activity cannot be
// opened.
package com.tencent.b.a.g;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

final class StandInWxApi implements a_2 {

    static final int ERR_OK = 0;
    static final int ERR_USER_CANCEL = -2;

    private static final String EXTRA_TYPE = "com.tencent.b.a.standin.type";
    private static final String EXTRA_ERR_CODE = "com.tencent.b.a.standin.errCode";
    private static final String EXTRA_ERR_STR = "com.tencent.b.a.standin.errStr";
    private static final String EXTRA_TRANSACTION = "com.tencent.b.a.standin.transaction";
    private static final String EXTRA_CODE = "com.tencent.b.a.standin.code";

    /** Set only by d_2.payNextForTest(); used up by the next payment request. */
    static volatile boolean payNext;

    /** Set only by d_2.loginNextForTest(); the authorisation code of the next login request. */
    static volatile String loginNext;

    private final Context context;
    private String appId;

    StandInWxApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(com.tencent.b.a.c.a_2 req) {
        if (req == null || context == null) {
            return false;
        }
        String entry;
        int errCode;
        String errStr;
        String code = null;
        if (req.getType() == com.tencent.b.a.e.c_2.TYPE) {
            entry = ".wxapi.WXEntryActivity";
            code = loginNext;
            loginNext = null;
            errCode = code != null ? ERR_OK : ERR_USER_CANCEL;
            errStr = code != null ? null : "用户取消";
        } else if (req.getType() == com.tencent.b.a.f.a_2.TYPE) {
            entry = ".wxapi.WXPayEntryActivity";
            if (payNext) {
                payNext = false;
                errCode = ERR_OK;
                errStr = null;
            } else {
                errCode = ERR_USER_CANCEL;
                errStr = "用户取消";
            }
        } else {
            return false;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ERR_STR, errStr);
        intent.putExtra(EXTRA_TRANSACTION, req.a);
        intent.putExtra(EXTRA_CODE, code);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, b_2 handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        com.tencent.b.a.c.b_2 resp;
        if (type == com.tencent.b.a.e.c_2.TYPE) {
            // A cancelled login carries no authorisation code.
            com.tencent.b.a.e.c_2.b_2 auth = new com.tencent.b.a.e.c_2.b_2();
            auth.e = intent.getStringExtra(EXTRA_CODE);
            resp = auth;
        } else if (type == com.tencent.b.a.f.a_2.TYPE) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.a = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
        resp.b = intent.getStringExtra(EXTRA_ERR_STR);
        resp.c = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    /** The answer to a payment request. */
    static final class PayResp extends com.tencent.b.a.c.b_2 {
        @Override
        public int getType() {
            return com.tencent.b.a.f.a_2.TYPE;
        }
    }
}
