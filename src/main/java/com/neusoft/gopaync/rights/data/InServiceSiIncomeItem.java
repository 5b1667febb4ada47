/*
 * Holds one in-service insurance record from the work query. Every value except the expand flag is
 * a String copied from the JSON as it comes, so amounts and dates are neither parsed nor checked
 * here. Jackson binds each property through its getter and setter names, so renaming one silently
 * breaks the mapping with the server response.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;

/**
 * 在职参保请求结果实体类
 */
public class InServiceSiIncomeItem implements Serializable {

	private static final long serialVersionUID = -4624830268593321957L;
	
	//单位名称
	private String orgName;
	//单位基数
	private String incomeOrgBigAmount;
	//个人基数
	private String incomePerBigAmount;
	/**
	 * This field has no label, unlike the base amounts around it; keep its name as it stands,
	 * since JSON binding matches on the property name.
	 */
	private String remitCardinal;
	//x月的起始阶段
	private String startTime;
	//x月的结束阶段
	private String endTime;
	//本年度累计缴费（页面显示）
	private String extraAmount;
	//医保参保类型
	private String extraTag;
	//是否分娩
	private String isMaternity;
	//是否展开状态
	@com.fasterxml.jackson.annotation.JsonIgnore
	private boolean expand;
	//单位信息
	private String orgCode;
	//个人单位
	private String incomeFromPerson;
	//公司单位
	private String incomeFromOrg;
	
	
	public String getIsMaternity() {
		return isMaternity;
	}
	public void setIsMaternity(String isMaternity) {
		this.isMaternity = isMaternity;
	}
	public String getIncomeFromOrg() {
		return incomeFromOrg;
	}
	public void setIncomeFromOrg(String incomeFromOrg) {
		this.incomeFromOrg = incomeFromOrg;
	}
	public String getIncomeFromPerson() {
		return incomeFromPerson;
	}
	public void setIncomeFromPerson(String incomeFromPerson) {
		this.incomeFromPerson = incomeFromPerson;
	}
	public String getExtraTag() {
		return extraTag;
	}
	public void setExtraTag(String extraTag) {
		this.extraTag = extraTag;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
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
	public String getRemitCardinal() {
		return remitCardinal;
	}
	public void setRemitCardinal(String remitCardinal) {
		this.remitCardinal = remitCardinal;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public String getExtraAmount() {
		return extraAmount;
	}
	public void setExtraAmount(String extraAmount) {
		this.extraAmount = extraAmount;
	}
	/**
	 * The ignore annotation on the field drops the whole property from JSON, so this flag is false
	 * on every parsed item and only local code ever changes it.
	 */
	public boolean isExpand() {
		return expand;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
}
