/*
 * Serializable entry of an inpatient deposit history: bill number, payment kind, amount, payment
 * method and date, all strings kept exactly as set.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;

/**
 * 住院预交金缴纳记录
 */
public class PrePay implements Serializable {

    private static final long serialVersionUID = 4263862597268821456L;

    private String billNo; // 单据号
    private String moneyType; // 缴费类型
    /**
     * Text rather than a number, so sorting or totalling entries needs parsing first.
     */
    private String addMoney; // 金额
    private String payType; // 支付方式
    /**
     * Stored as received text, so a display shows whatever format the source used; no format is
     * parsed or enforced here.
     */
    private String billDate; // 缴费日期

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public String getAddMoney() {
        return addMoney;
    }

    public void setAddMoney(String addMoney) {
        this.addMoney = addMoney;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getBillDate() {
        return billDate;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

}
