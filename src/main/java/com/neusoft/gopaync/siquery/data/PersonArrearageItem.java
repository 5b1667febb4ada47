/*
 * Bean for one arrears entry of flexible-employment contributions; every field is a String, stored
 * and returned unchanged.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 灵活就业欠费明细
 */
public class PersonArrearageItem implements Serializable {

    private static final long serialVersionUID = 7153092950211698374L;

    private String periodNo; // 费款所属期
    private String bankType; // 银行
    private String bankCardNo; // 银行卡号
    /**
     * Held as text, so it must be parsed before any sum, e.g. new BigDecimal("120.50");
     * non-numeric text fails at parse time, not here.
     */
    private String money; // 金额
    /**
     * A String code whose values this class does not check.
     */
    private String deductFlag; // 扣款标志

    public String getPeriodNo() {
        return periodNo;
    }

    public void setPeriodNo(String periodNo) {
        this.periodNo = periodNo;
    }

    public String getBankType() {
        return bankType;
    }

    public void setBankType(String bankType) {
        this.bankType = bankType;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDeductFlag() {
        return deductFlag;
    }

    public void setDeductFlag(String deductFlag) {
        this.deductFlag = deductFlag;
    }

}
