/*
 * Bean describing one bound UnionPay card, with a numeric id and display strings for number,
 * issuer, card type, logo and customerInfo; values are stored and returned unchanged.
 */
package com.neusoft.gopaync.payment.unionpay.data;

import java.io.Serializable;

/**
 * 已绑定的银联银行卡
 */
public class CupTokenData implements Serializable {

    private static final long serialVersionUID = 5207602715383977941L;

    /**
     * Boxed Long, so it may be null; unboxing null throws NullPointerException.
     */
    private Long id; // ID
    /**
     * The class keeps whatever string it is given and applies no masking itself, so any masking
     * must already be in the value.
     */
    private String accNo; // 卡号（掩码）
    private String issInsName; // 发卡行名称
    private String payCardType; // 卡类型
    private String bankLogoUrl; // 银行图标
    private String customerInfo; // 预留手机号

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getIssInsName() {
        return issInsName;
    }

    public void setIssInsName(String issInsName) {
        this.issInsName = issInsName;
    }

    public String getPayCardType() {
        return payCardType;
    }

    public void setPayCardType(String payCardType) {
        this.payCardType = payCardType;
    }

    public String getBankLogoUrl() {
        return bankLogoUrl;
    }

    public void setBankLogoUrl(String bankLogoUrl) {
        this.bankLogoUrl = bankLogoUrl;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

}
