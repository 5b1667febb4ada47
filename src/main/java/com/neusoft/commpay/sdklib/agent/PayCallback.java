package com.neusoft.commpay.sdklib.agent;

import java.util.Map;

/**
 * 对外回调方法
 */
public abstract class PayCallback {
    /**
     * 支付处理中
     */
    public abstract void onDealing();
    /**
     * 支付成功
     */
    public abstract void onSuccess(Map<String, String> params);
    /**
     * 支付错误
     */
    public abstract void onError(String failMsg);
    /**
     * 支付取消
     */
    public abstract void onCancel();
}
