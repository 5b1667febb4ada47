/*
 * Response bean with the reserved phone number, the account balance as a String and four
 * BigDecimal cost amounts; values are stored as set, with no checks between them.
 */
package com.neusoft.gopaync.store.pay.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 药店订单医保支付信息
 */
public class MedicareMsgResponseData implements Serializable {

    private static final long serialVersionUID = 7606440239471477585L;

    private String phoneNumber; // 预留手机号
    /**
     * Text, unlike the BigDecimal costs, so it needs parsing, e.g. new BigDecimal("35.20"), before
     * it can be compared with payCost; compare by compareTo, not equals.
     */
    private String money; // 个人账户余额
    private BigDecimal totalCost; // 总金额
    /**
     * Stored separately; the class does not check that the parts add up to totalCost.
     */
    private BigDecimal pubCost; // 统筹基金支付金额
    private BigDecimal payCost; // 帐户支付金额
    private BigDecimal ownCost; // 自费金额

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public BigDecimal getPubCost() {
        return pubCost;
    }

    public void setPubCost(BigDecimal pubCost) {
        this.pubCost = pubCost;
    }

    public BigDecimal getPayCost() {
        return payCost;
    }

    public void setPayCost(BigDecimal payCost) {
        this.payCost = payCost;
    }

    public BigDecimal getOwnCost() {
        return ownCost;
    }

    public void setOwnCost(BigDecimal ownCost) {
        this.ownCost = ownCost;
    }

}
