/*
 * Serializable bean with a card payment's transaction token and account balance. Both are strings
 * taken as given, so the balance is not parsed as a number here.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 社保卡支付信息
 */
public class CommPayCardDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 社保卡支付交易token
     */
    private String token;

    /**
     * 账户余额
     */
    private String balance;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
