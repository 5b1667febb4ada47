/*
 * Serializable result of a card payment: an error code, an error message and a payment state, all
 * strings. Each field maps to a JSON property of the same name through its getter and setter, and
 * absent fields stay null.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 社保卡支付结果
 */
public class CardPayResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误信息
     */
    private String errorMessage;

    /**
     * 支付状态
     */
    private String state;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
