/*
 * Result bean from a UnionPay card payment that holds the payment serial number sn and the
 * htmlContent string exactly as set, with no parsing or processing here.
 */
package com.neusoft.gopaync.payment.unionpay.data;

import java.io.Serializable;

/**
 * 银联银行卡支付结果
 */
public class BankCardPayResult implements Serializable {

    private static final long serialVersionUID = 7281574073434817715L;

    private String sn; // 支付流水号
    private String htmlContent; // 银联前台页面

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

}
