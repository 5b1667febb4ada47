/*
 * Serializable wrapper for the single order-info string that the bank's aggregated payment returns
 * for the Alipay channel; the string is stored and returned unchanged.
 */
package com.neusoft.gopaync.payment.jrcb.data;

import java.io.Serializable;

/**
 * 银行聚合支付的支付宝参数
 */
public class JNBankAlipayPayResponse implements Serializable {

    private static final long serialVersionUID = -3797346005734707978L;

    private String appOrderInfo; // 支付宝订单信息

    public String getAppOrderInfo() {
        return appOrderInfo;
    }

    public void setAppOrderInfo(String appOrderInfo) {
        this.appOrderInfo = appOrderInfo;
    }

}
