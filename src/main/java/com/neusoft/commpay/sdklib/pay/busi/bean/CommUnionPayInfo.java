/*
 * Serializable bean holding one string, tn, the UnionPay transaction serial number, mapped to JSON
 * under that name.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 银联支付信息
 */
public class CommUnionPayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 银联交易流水号
     */
    private String tn;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
