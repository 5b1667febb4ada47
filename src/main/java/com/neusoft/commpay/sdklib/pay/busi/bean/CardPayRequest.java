/*
 * Serializable request bean with one field, the payment password, exposed to JSON as the property
 * pass.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 社保卡支付请求
 */
public class CardPayRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 支付密码
     */
    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
