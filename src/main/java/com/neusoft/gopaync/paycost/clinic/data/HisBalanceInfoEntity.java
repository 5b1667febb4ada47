/*
 * Holds one hospital settlement record: who was seen, where and by whom, the payment state, the
 * split of the cost, and the prescription lines behind it. It is a plain bean with a field, a
 * getter and a setter per value and no logic, so every getter returns what was last set. Because
 * it is Serializable, a whole record can travel as an Intent extra, which is how the list adapter
 * passes it to the detail screen. The prescription list and its elements must be serializable as
 * well for that to work.
 */
package com.neusoft.gopaync.paycost.clinic.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 医院结算单实体
 */
public class HisBalanceInfoEntity implements Serializable {

	/** ID */
	private String id;

	/** 平台流水号 */
	private String sn;

	/** 用户平台id */
	private String memberId;

	/** 结算单类型 */
	private int transType;

	/** 医院接入id */
	private Long hosId;

	/** 医院名称 */
	private String hospitalName;

	/** 费用ID */
	private String feeId;

	/** 就诊编号 */
	private String treatId;

	/** 社保流水号 */
	private String siSerialNo;

	/** 医院流水号 */
	private String hosSerialNo;

	/** 患者ID */
	private String patientId;

	/** 患者姓名 */
	private String patientName;

	/** 社保计划ID */
	private Long sitypeId;

	/** 社保卡号 */
	private String sicardNo;

	/** 就诊号 */
	private String personNo;

	/** 科室名称 */
	private String deptName;

	/** 患者身份证 */
	private String idenNo;

	/** 患者联系方式 */
	private String phone;

	/** 开单医生代码 */
	private String doctCode;

	/** 开单医生姓名 */
	private String doctName;

	/** 就诊/入院日期 */
	private Date seenDate;

	/** 支付方式ID */
	private Long paymentMethod;

	/** 支付方式名称 */
	private String paymentMethodName;

	/** 支付有效期 */
	private Date expire;

	/** 支付状态 */
	private int paymentStatus;

	/** 支付日期 */
	private Date paymentDate;

	/** 优惠金额 */
	private BigDecimal promotionDiscount;

	/** 优惠说明 */
	private String promotion;

	/** 总金额 */
	private BigDecimal totCost;

	/** 自费金额 */
	private BigDecimal ownCost;

	/** 统筹基金支付金额 */
	private BigDecimal pubCost;

	/** 帐户支付金额 */
	private BigDecimal payCost;

	/** 社保支付拓展信息 */
	private String sipayExt1;

	/** 社保支付拓展信息 */
	private String sipayExt2;

	/** 社保支付拓展信息 */
	private String sipayExt3;

	/**
	 * Stored and returned as is; nothing in this class reads or checks it.
	 */
	private String mgwCardid;

	/** 是否享受医保结算标志 */
	private boolean sibalance;

	/** 诊断信息 */
	private String diagInfo;

	private String mgwCode;

	/** 就诊类型 */
	private String mdicalType;

	/** 应用ID */
	private String appId;

	/** 业务代码 */
	private String bizCode;

	/** 社保类型代码 */
	private String sitypeCode;

	/** 社保类型名称 */
	private String sitypeName;

	/** 导诊信息 */
	private String guideInfo;

	/** 结算单据状态 */
	private int balStatus;

	/** 医保单据号 */
	private String siBillNo;

	/** 处方列表 */
	private List<HisRecipeDetailEntity> hisRecipeDetailList;

	/** 统一下单ID */
	private String unifiedOrderId;

	/** 订单ID */
	private String balId;

	/**
	 * Kept as a plain string next to the order ids, and this class neither computes nor verifies
	 * it.
	 */
	private String feeSign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * This is a primitive int, so a record whose type was never set reports 0 rather than null.
	 * The same holds for paymentStatus and balStatus.
	 */
	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	/**
	 * This is a wrapper Long, so unlike the int fields it is null when no hospital id was set. A
	 * caller that unboxes it to long would then throw NullPointerException.
	 */
	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getFeeId() {
		return feeId;
	}

	public void setFeeId(String feeId) {
		this.feeId = feeId;
	}

	public String getTreatId() {
		return treatId;
	}

	public void setTreatId(String treatId) {
		this.treatId = treatId;
	}

	public String getSiSerialNo() {
		return siSerialNo;
	}

	public void setSiSerialNo(String siSerialNo) {
		this.siSerialNo = siSerialNo;
	}

	public String getHosSerialNo() {
		return hosSerialNo;
	}

	public void setHosSerialNo(String hosSerialNo) {
		this.hosSerialNo = hosSerialNo;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public Long getSitypeId() {
		return sitypeId;
	}

	public void setSitypeId(Long sitypeId) {
		this.sitypeId = sitypeId;
	}

	public String getSicardNo() {
		return sicardNo;
	}

	public void setSicardNo(String sicardNo) {
		this.sicardNo = sicardNo;
	}

	public String getPersonNo() {
		return personNo;
	}

	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getIdenNo() {
		return idenNo;
	}

	public void setIdenNo(String idenNo) {
		this.idenNo = idenNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDoctCode() {
		return doctCode;
	}

	public void setDoctCode(String doctCode) {
		this.doctCode = doctCode;
	}

	public String getDoctName() {
		return doctName;
	}

	public void setDoctName(String doctName) {
		this.doctName = doctName;
	}

	/**
	 * Returns the stored Date itself, not a copy, so changing the returned object changes this
	 * record. The list adapter formats this date as month-day hour:minute.
	 */
	public Date getSeenDate() {
		return seenDate;
	}

	public void setSeenDate(Date seenDate) {
		this.seenDate = seenDate;
	}

	/**
	 * The method id and its display name are stored separately and are never checked against each
	 * other here.
	 */
	public Long getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Long paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	/**
	 * Like seenDate and paymentDate, the expiry Date is handed out and taken in by reference.
	 */
	public Date getExpire() {
		return expire;
	}

	public void setExpire(Date expire) {
		this.expire = expire;
	}

	public int getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	public BigDecimal getPromotionDiscount() {
		return promotionDiscount;
	}

	public void setPromotionDiscount(BigDecimal promotionDiscount) {
		this.promotionDiscount = promotionDiscount;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	/**
	 * The list adapter shows this value as the row's price. BigDecimal keeps amounts exact in
	 * decimal, so 0.1 plus 0.2 gives exactly 0.3, with no binary rounding error.
	 */
	public BigDecimal getTotCost() {
		return totCost;
	}

	public void setTotCost(BigDecimal totCost) {
		this.totCost = totCost;
	}

	/**
	 * No relation between ownCost, pubCost, payCost and totCost is enforced; each is set on its
	 * own, so their sum need not equal the total.
	 */
	public BigDecimal getOwnCost() {
		return ownCost;
	}

	public void setOwnCost(BigDecimal ownCost) {
		this.ownCost = ownCost;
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

	/**
	 * The three extension slots share one description but are separate values, each set and read
	 * independently.
	 */
	public String getSipayExt1() {
		return sipayExt1;
	}

	public void setSipayExt1(String sipayExt1) {
		this.sipayExt1 = sipayExt1;
	}

	public String getSipayExt2() {
		return sipayExt2;
	}

	public void setSipayExt2(String sipayExt2) {
		this.sipayExt2 = sipayExt2;
	}

	public String getSipayExt3() {
		return sipayExt3;
	}

	public void setSipayExt3(String sipayExt3) {
		this.sipayExt3 = sipayExt3;
	}

	public String getMgwCardid() {
		return mgwCardid;
	}

	public void setMgwCardid(String mgwCardid) {
		this.mgwCardid = mgwCardid;
	}

	/**
	 * Named isSibalance to follow the bean rule for boolean getters; a flag that was never set
	 * reads false.
	 */
	public boolean isSibalance() {
		return sibalance;
	}

	public void setSibalance(boolean sibalance) {
		this.sibalance = sibalance;
	}

	public String getDiagInfo() {
		return diagInfo;
	}

	public void setDiagInfo(String diagInfo) {
		this.diagInfo = diagInfo;
	}

	public String getMgwCode() {
		return mgwCode;
	}

	public void setMgwCode(String mgwCode) {
		this.mgwCode = mgwCode;
	}

	public String getMdicalType() {
		return mdicalType;
	}

	public void setMdicalType(String mdicalType) {
		this.mdicalType = mdicalType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getSitypeCode() {
		return sitypeCode;
	}

	public void setSitypeCode(String sitypeCode) {
		this.sitypeCode = sitypeCode;
	}

	public String getSitypeName() {
		return sitypeName;
	}

	public void setSitypeName(String sitypeName) {
		this.sitypeName = sitypeName;
	}

	public String getGuideInfo() {
		return guideInfo;
	}

	public void setGuideInfo(String guideInfo) {
		this.guideInfo = guideInfo;
	}

	/**
	 * Another primitive status, so it reads 0 until set, just like paymentStatus.
	 */
	public int getBalStatus() {
		return balStatus;
	}

	public void setBalStatus(int balStatus) {
		this.balStatus = balStatus;
	}

	public String getSiBillNo() {
		return siBillNo;
	}

	public void setSiBillNo(String siBillNo) {
		this.siBillNo = siBillNo;
	}

	/**
	 * Returns the list the setter stored, without copying it. Its element type is the one
	 * RecipeDetailAdapter renders, one row per entry.
	 */
	public List<HisRecipeDetailEntity> getHisRecipeDetailList() {
		return hisRecipeDetailList;
	}

	/**
	 * Null is accepted, so callers should expect the getter to return null until a list is set.
	 */
	public void setHisRecipeDetailList(List<HisRecipeDetailEntity> hisRecipeDetailList) {
		this.hisRecipeDetailList = hisRecipeDetailList;
	}

	public String getUnifiedOrderId() {
		return unifiedOrderId;
	}

	public void setUnifiedOrderId(String unifiedOrderId) {
		this.unifiedOrderId = unifiedOrderId;
	}

	/**
	 * balId and unifiedOrderId are separate ids, and no link between them is enforced here.
	 */
	public String getBalId() {
		return balId;
	}

	public void setBalId(String balId) {
		this.balId = balId;
	}

	/**
	 * Read and set like the other strings, with no check on length or format.
	 */
	public String getFeeSign() {
		return feeSign;
	}

	public void setFeeSign(String feeSign) {
		this.feeSign = feeSign;
	}
}
