package com.neusoft.commpay.sdklib.pay.weixin;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.b.a.g.a_2;
import com.tencent.b.a.g.d_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：用服务端签名的支付参数调起微信
 */
public class WeixinPayHelper {
    /** 未安装微信或微信版本过低(无法调起微信) */
    public static final int ERROR_NOT_INSTALLED = 1;
    /** 支付参数错误 */
    public static final int ERROR_PAY_PARAM = 2;
    /** 支付失败 */
    public static final int ERROR_PAY = 3;

    private static WeixinPayHelper instance;

    private final a_2 wxApi;
    private WeixinPayCallback callback;

    private WeixinPayHelper(Context context, String appId) {
        wxApi = d_2.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }

    /**
     * Each call replaces the helper, registering the given app id with WeChat.
     */
    public static void init(Context context, String appId) {
        instance = new WeixinPayHelper(context, appId);
    }

    /**
     * Null until init has run.
     */
    public static WeixinPayHelper getInstance() {
        return instance;
    }

    /**
     * @param payParam JSON of the signed parameters: appid, partnerid, prepayid, package, noncestr,
     *                 timestamp and sign. Unreadable JSON or a missing parameter reports
     *                 ERROR_PAY_PARAM; when WeChat cannot be opened, ERROR_NOT_INSTALLED. The
     *                 outcome then arrives through onResp.
     */
    public void doPay(String payParam, WeixinPayCallback callback) {
        this.callback = callback;
        com.tencent.b.a.f.a_2 req = new com.tencent.b.a.f.a_2();
        try {
            JSONObject json = new JSONObject(payParam);
            req.c = json.optString("appid");
            req.d = json.optString("partnerid");
            req.e = json.optString("prepayid");
            req.h = json.optString("package");
            req.f = json.optString("noncestr");
            req.g = json.optString("timestamp");
            req.i = json.optString("sign");
        } catch (JSONException e) {
            reportError(ERROR_PAY_PARAM);
            return;
        }
        if (TextUtils.isEmpty(req.c) || TextUtils.isEmpty(req.d) || TextUtils.isEmpty(req.e)
                || TextUtils.isEmpty(req.f) || TextUtils.isEmpty(req.g) || TextUtils.isEmpty(req.i)) {
            reportError(ERROR_PAY_PARAM);
            return;
        }
        if (!wxApi.sendReq(req)) {
            reportError(ERROR_NOT_INSTALLED);
        }
    }

    /**
     * WeChat's answer to the payment, handed on by the app's WXPayEntryActivity: 0 paid, -2
     * cancelled by the user, any other code failed. The pending callback is used once.
     */
    public void onResp(com.tencent.b.a.c.b_2 resp) {
        WeixinPayCallback pending = callback;
        callback = null;
        if (pending == null || resp == null) {
            return;
        }
        if (resp.a == 0) {
            pending.onSuccess();
        } else if (resp.a == -2) {
            pending.onCancel();
        } else {
            pending.onError(ERROR_PAY);
        }
    }

    private void reportError(int error) {
        WeixinPayCallback pending = callback;
        callback = null;
        if (pending != null) {
            pending.onError(error);
        }
    }

    /**
     * 微信支付结果回调
     */
    public interface WeixinPayCallback {
        void onSuccess();

        void onError(int error);

        void onCancel();
    }
}
