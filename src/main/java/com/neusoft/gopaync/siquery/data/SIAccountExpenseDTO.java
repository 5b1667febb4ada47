/*
 * Carries one expense record, the page element type of SiQueryApi.getExpensesList, as plain string
 * fields. Every amount is kept as text, and nothing here parses, checks or totals them, so callers
 * must convert the values and deal with empty or null ones themselves. Being Serializable, a
 * record can be put into an intent extra the way SiQueryReceiptsAdapter passes its items.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;

/**
 * 医保支出实体: SIAccountExpenseDTO<br>
 */
public class SIAccountExpenseDTO implements Serializable {

	/**
	 * The fixed serialVersionUID keeps earlier serialized records readable after compatible edits;
	 * changing it makes older data fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -4532094292451353135L;
	// 支出时间
    private String zcDate;
    // 记账(帐号)消费 
    private String accountSum;
    //个人消费总额
    private String sum;
    // 个人现金支出
    private String persionSum;
    // 统筹支出
    private String orgSum;
    // 公务员补助
    private String pubPay;
    // 大病救助
    private String miBigPay;
    // 大病统筹
    private String bigPay;
    // 生育理赔
    private String birthBackPay;
    // 基层补助
    private String servantPay;
    // 补充保险支出
    private String addtionPay;
    private String assistancePay;
    // 其他统筹基金支出
    private String otherPay;
    // 类型
    private String type;
    private String hosname;
    private String identity;
    
    /**
     * zcDate is returned exactly as received; no date format is enforced or checked here.
     */
    public String getZcDate() {
        return zcDate;
    }

    public void setZcDate(String zcDate) {
        this.zcDate = zcDate;
    }
    
    /**
     * No code here keeps sum equal to the separate payment parts, because each field is set
     * independently.
     */
    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
    
    public String getAccountSum() {
        return accountSum;
    }

    public void setAccountSum(String accountSum) {
        this.accountSum = accountSum;
    }

    public String getPersionSum() {
        return persionSum;
    }

    public void setPersionSum(String persionSum) {
        this.persionSum = persionSum;
    }

    public String getOrgSum() {
        return orgSum;
    }

    public void setOrgSum(String orgSum) {
        this.orgSum = orgSum;
    }
    
    public String getPubPay() {
        return pubPay;
    }

    public void setPubPay(String pubPay) {
        this.pubPay = pubPay;
    }

    public String getMiBigPay() {
        return miBigPay;
    }

    public void setMiBigPay(String miBigPay) {
        this.miBigPay = miBigPay;
    }
    
    public String getBigPay() {
        return bigPay;
    }

    public void setBigPay(String bigPay) {
        this.bigPay = bigPay;
    }
    
    public String getAddtionPay() {
        return addtionPay;
    }

    public void setAddtionPay(String addtionPay) {
        this.addtionPay = addtionPay;
    }

    
    public String getServantPay() {
        return servantPay;
    }

    public void setServantPay(String servantPay) {
        this.servantPay = servantPay;
    }

    /**
     * otherPay, like every other amount here, is stored and returned unparsed.
     */
    public String getOtherPay() {
        return otherPay;
    }

    public void setOtherPay(String otherPay) {
        this.otherPay = otherPay;
    }

    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHosname() {
        return hosname;
    }

    public void setHosname(String hosname) {
        this.hosname = hosname;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * birthBackPay and assistancePay follow the same pattern: the getter returns whatever string
     * the setter stored, or null if it was never set.
     */
    public String getBirthBackPay() {
        return birthBackPay;
    }

    public void setBirthBackPay(String birthBackPay) {
        this.birthBackPay = birthBackPay;
    }

    public String getAssistancePay() {
        return assistancePay;
    }

    public void setAssistancePay(String assistancePay) {
        this.assistancePay = assistancePay;
    }
}
