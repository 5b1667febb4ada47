/*
 * Holds one rights or expense record from the consume query as plain Strings, so costs, payments
 * and times keep the server's exact text and are never parsed here. The fields mix spending
 * amounts with labour and allowance data, and one response item may fill only some of them.
 * Jackson maps each property through its getter and setter, so a renamed accessor no longer
 * receives its value.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;

/**
 * 权益实体类item
 */
public class PersonRightsItem implements Serializable {
	
	private static final long serialVersionUID = -6175173109849985608L;
	
	//公共卫生费
	private String pubPay;
	//是否展开状态
	@com.fasterxml.jackson.annotation.JsonIgnore
	private boolean expand;
	//操作时间
	private String operateTime;
	//总费用
	private String totalCost;
	//医院/药店名称
	private String orgName;
	//报销金额
	private String bigPay;
	//报销时间
	private String payTime;
	//基金支出
	private String siPay;
	//个人经济账户
	private String ownPay;
	//个人现金支付
	private String extraPay;
	//发生时间
	private String laborTime;
	
	/**
	 * These four allowance and male-labour fields have no labels; their names must stay as they
	 * are, because JSON binding matches the names exactly.
	 */
	private String allowanceType;
	private String maleLaborTime;
	private String maleOperTime;
	private String allowanceAmount;
	//处级护理费
	private String careSalary;
	//处级护理天数
	private String careDays;
	
	/**
	 * This field has no label either; like the others it carries the server's text unchanged, and
	 * it is null when the response leaves it out.
	 */
	private String laborTag; 
	
	/**
	 * 公共卫生费
	 * @return
	 */
	public String getPubPay() {
		return pubPay;
	}
	
	public void setPubPay(String pubPay) {
		this.pubPay = pubPay;
	}
	public String getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public String getBigPay() {
		return bigPay;
	}
	public void setBigPay(String bigPay) {
		this.bigPay = bigPay;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getSiPay() {
		return siPay;
	}
	public void setSiPay(String siPay) {
		this.siPay = siPay;
	}
	public String getOwnPay() {
		return ownPay;
	}
	public void setOwnPay(String ownPay) {
		this.ownPay = ownPay;
	}
	public String getExtraPay() {
		return extraPay;
	}
	public void setExtraPay(String extraPay) {
		this.extraPay = extraPay;
	}
	public String getLaborTime() {
		return laborTime;
	}
	public void setLaborTime(String laborTime) {
		this.laborTime = laborTime;
	}
	public String getAllowanceType() {
		return allowanceType;
	}
	public void setAllowanceType(String allowanceType) {
		this.allowanceType = allowanceType;
	}
	public String getAllowanceAmount() {
		return allowanceAmount;
	}
	public void setAllowanceAmount(String allowanceAmount) {
		this.allowanceAmount = allowanceAmount;
	}
	public String getCareSalary() {
		return careSalary;
	}
	public void setCareSalary(String careSalary) {
		this.careSalary = careSalary;
	}
	public String getCareDays() {
		return careDays;
	}
	public void setCareDays(String careDays) {
		this.careDays = careDays;
	}
	public String getMaleOperTime() {
		return maleOperTime;
	}
	public void setMaleOperTime(String maleOperTime) {
		this.maleOperTime = maleOperTime;
	}
	public String getMaleLaborTime() {
		return maleLaborTime;
	}
	public void setMaleLaborTime(String maleLaborTime) {
		this.maleLaborTime = maleLaborTime;
	}
	public String getLaborTag() {
		return laborTag;
	}
	public void setLaborTag(String laborTag) {
		this.laborTag = laborTag;
	}

	/**
	 * The flag is excluded from JSON by the annotation on its field, so every deserialized item
	 * starts at false and only local code sets it.
	 */
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
}
