/*
 * Holds one retirement record from the retirement query. Every value except the expand flag is a
 * String kept exactly as the server sends it, with no arithmetic or validation here. Properties
 * bind to JSON by their accessor names, so those names must match the response.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;

/**
 * 退休支付实体类
 */
public class RetireSiIncomeItem implements Serializable {
	
	private static final long serialVersionUID = 1121359798613362902L;

	//单位名称
	private String orgName;
	//单位基数
	private String remitCardinal;
	/**
	 * These two fields and remitType below have no labels; their names must stay as they are,
	 * because the JSON binding depends on them.
	 */
	private String remitRatio;
	private String remitAmount;
	//x月的起始阶段
	private String startTime;
	//x月的结束阶段
	private String endTime;
	//本年度累计缴费（页面显示）
	private String extraAmount;
	private String remitType;
	//是否展开状态
	@com.fasterxml.jackson.annotation.JsonIgnore
	private boolean expand;
	//单位信息
	private String orgCode;
	//社会平均
	private String remitQuota;
	
	

	public String getRemitType() {
		return remitType;
	}
	public void setRemitType(String remitType) {
		this.remitType = remitType;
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
	public String getRemitRatio() {
		return remitRatio;
	}
	public void setRemitRatio(String remitRatio) {
		this.remitRatio = remitRatio;
	}
	public String getRemitAmount() {
		return remitAmount;
	}
	public void setRemitAmount(String remitAmount) {
		this.remitAmount = remitAmount;
	}
	public String getRemitQuota() {
		return remitQuota;
	}
	public void setRemitQuota(String remitQuota) {
		this.remitQuota = remitQuota;
	}

	public String getExtraAmount() {
		return extraAmount;
	}

	public void setExtraAmount(String extraAmount) {
		this.extraAmount = extraAmount;
	}
	/**
	 * The annotation on the field keeps this flag out of JSON, so it is false after parsing and
	 * only local code changes it.
	 */
	public boolean isExpand() {
		return expand;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
	
}
