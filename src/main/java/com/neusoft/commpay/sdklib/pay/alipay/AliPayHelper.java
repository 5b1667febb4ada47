package com.neusoft.commpay.sdklib.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：用服务端签名的订单串调起支付宝，并把结果状态码转为回调
 */
public class AliPayHelper {
    /** 支付结果解析错误 */
    public static final int ERROR_RESULT = 1;
    /** 订单支付失败 */
    public static final int ERROR_PAY = 2;
    /** 网络连接错误 */
    public static final int ERROR_NETWORK = 3;
    /** 其它错误 */
    public static final int ERROR_OTHER = 0;

    private final Activity activity;
    private final String orderStr;
    private final AliPayCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AliPayHelper(Activity activity, String orderStr, AliPayCallback callback) {
        this.activity = activity;
        this.orderStr = orderStr;
        this.callback = callback;
    }

    /**
     * PayTask must not run on the main thread, so the payment runs on a worker thread and the
     * result is reported on the main thread.
     */
    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderStr, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * resultStatus: 9000 paid; 8000 and 6004 still processing; 6001 cancelled by the user; 4000
     * payment failed; 6002 network error; a missing status cannot be read; any other is an error.
     */
    private void dispatchResult(Map<String, String> result) {
        if (callback == null) {
            return;
        }
        String status = result == null ? null : result.get("resultStatus");
        if (status == null) {
            callback.onError(ERROR_RESULT);
            return;
        }
        switch (status) {
            case "9000":
                callback.onSuccess();
                break;
            case "8000":
            case "6004":
                callback.onDealing();
                break;
            case "6001":
                callback.onCancel();
                break;
            case "4000":
                callback.onError(ERROR_PAY);
                break;
            case "6002":
                callback.onError(ERROR_NETWORK);
                break;
            default:
                callback.onError(ERROR_OTHER);
                break;
        }
    }

    /**
     * 支付宝支付结果回调
     */
    public interface AliPayCallback {
        void onSuccess();

        void onDealing();

        void onError(int error);

        void onCancel();
    }
}
