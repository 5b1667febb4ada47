/*
 * Holds one reconciliation record, made of the period, amount, reconciliation time and transfer
 * time, all as strings with plain accessors.
 */
package com.neusoft.gopaync.enterprise.data;

import java.io.Serializable;

/**
 * 企业对账信息
 */
public class CompanyCheck implements Serializable {

    private static final long serialVersionUID = -158092847045414605L;

    private String opTime; // 对账年月
    /**
     * The amount is text, so sums or comparisons need parsing first, and that parsing must handle
     * a null or blank value.
     */
    private String amount; // 金额
    private String checkTime; // 对账时间
    private String transferredTime; // 划账时间

    public String getOpTime() {
        return opTime;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getTransferredTime() {
        return transferredTime;
    }

    public void setTransferredTime(String transferredTime) {
        this.transferredTime = transferredTime;
    }

}
