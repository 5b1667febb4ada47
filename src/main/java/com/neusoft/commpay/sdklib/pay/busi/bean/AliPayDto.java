/*
 * Serializable bean carrying one string, the signed Alipay order string, mapped to JSON as
 * orderStr through its getter and setter.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 支付宝支付下单结果
 */
public class AliPayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 签名后的支付宝订单串
     */
    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }
}
