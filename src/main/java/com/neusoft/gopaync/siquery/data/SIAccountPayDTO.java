/*
 * Holds one payment record, the page element type of SiQueryApi.getPaycostList, with every value
 * stored as a string. These include the dates, base amounts, due and paid sums for the person and
 * the unit, and per-fund contributions. No method derives or validates anything, so each getter
 * returns what its setter stored, or null if it was never set. Being Serializable lets a record be
 * passed in an intent extra.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 医保缴费记录
 */
public class SIAccountPayDTO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized records loadable after compatible edits;
	 * changing it makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -8463363267453744094L;
	//缴费年月
    private String accountDate;
    private String unitName;
    //缴费类型
    private String type;
    //缴费基数
    private String baseNum;
    //缴费总额
    private String incomeTotalAmount;
    /**
     * actualSum is stored separately from incomeTotalAmount, and nothing here keeps the two
     * consistent.
     */
    private String actualSum;
    //个人应缴金额
    private String persionSum;
    //个人实缴金额
    private String persionActualSum;
    //单位应缴金额
    private String unitSum;
    //单位实缴金额
    private String unitActualSum;
    //个人大病缴费
    private String incomePerBigAmount;
    //公务员大病缴费
    private String incomeOrgBigAmount;
    //身份类别
    private String identityType;
    //险种
    private String xz;
    //基本医疗缴费
    private String incomeBaseAmount;
    //生育保险缴费
    private String incomeAddtionAmount;
    //公务员补助
    private String incomeGovAmount;
    //缴费月
    private String payDate;
    //汇缴方式
    private String publicRemit;
    //汇缴基数
    private String remitCardinal;

    /**
     * accountDate comes back as the raw string; any formatting for display has to happen in the
     * caller.
     */
    public String getAccountDate() {
        return accountDate;
    }

    public void setAccountDate(String accountDate) {
        this.accountDate = accountDate;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaseNum() {
        return baseNum;
    }

    public void setBaseNum(String baseNum) {
        this.baseNum = baseNum;
    }

    public String getIncomeTotalAmount() {
        return incomeTotalAmount;
    }

    public void setIncomeTotalAmount(String incomeTotalAmount) {
        this.incomeTotalAmount = incomeTotalAmount;
    }

    public String getActualSum() {
        return actualSum;
    }

    public void setActualSum(String actualSum) {
        this.actualSum = actualSum;
    }

    public String getPersionSum() {
        return persionSum;
    }

    public void setPersionSum(String persionSum) {
        this.persionSum = persionSum;
    }

    /**
     * Due and paid personal amounts are separate fields, and nothing here computes the difference
     * between them.
     */
    public String getPersionActualSum() {
        return persionActualSum;
    }

    public void setPersionActualSum(String persionActualSum) {
        this.persionActualSum = persionActualSum;
    }

    public String getUnitSum() {
        return unitSum;
    }

    public void setUnitSum(String unitSum) {
        this.unitSum = unitSum;
    }

    /**
     * The same holds for the unit: nothing here compares unitSum with unitActualSum.
     */
    public String getUnitActualSum() {
        return unitActualSum;
    }

    public void setUnitActualSum(String unitActualSum) {
        this.unitActualSum = unitActualSum;
    }

    public String getIncomePerBigAmount() {
        return incomePerBigAmount;
    }

    public void setIncomePerBigAmount(String incomePerBigAmount) {
        this.incomePerBigAmount = incomePerBigAmount;
    }

    public String getIncomeOrgBigAmount() {
        return incomeOrgBigAmount;
    }

    public void setIncomeOrgBigAmount(String incomeOrgBigAmount) {
        this.incomeOrgBigAmount = incomeOrgBigAmount;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    /**
     * xz is returned exactly as stored.
     */
    public String getXz() {
        return xz;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getIncomeBaseAmount() {
        return incomeBaseAmount;
    }

    public void setIncomeBaseAmount(String incomeBaseAmount) {
        this.incomeBaseAmount = incomeBaseAmount;
    }

    public String getIncomeAddtionAmount() {
        return incomeAddtionAmount;
    }

    public void setIncomeAddtionAmount(String incomeAddtionAmount) {
        this.incomeAddtionAmount = incomeAddtionAmount;
    }

    public String getIncomeGovAmount() {
        return incomeGovAmount;
    }

    public void setIncomeGovAmount(String incomeGovAmount) {
        this.incomeGovAmount = incomeGovAmount;
    }

    /**
     * payDate is independent of accountDate; neither field is derived from the other.
     */
    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPublicRemit() {
        return publicRemit;
    }

    public void setPublicRemit(String publicRemit) {
        this.publicRemit = publicRemit;
    }

    /**
     * remitCardinal sits beside baseNum as an independent string, and no method relates the two.
     */
    public String getRemitCardinal() {
        return remitCardinal;
    }

    public void setRemitCardinal(String remitCardinal) {
        this.remitCardinal = remitCardinal;
    }
}
