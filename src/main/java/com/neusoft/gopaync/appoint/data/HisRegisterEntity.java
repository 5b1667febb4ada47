/*
 * Serializable record of one hospital registration (appointment). It holds who the visit is for,
 * which hospital, department and doctor, when it falls, what it costs, how it is paid, and order
 * and status data. The class has no logic: each field has a plain getter and setter, and the
 * boolean first is read through isFirst. Ids, dates and money amounts are wrapper types that stay
 * null until set. regStatus, paymentStatus and first are primitives, so a fresh object reads 0, 0
 * and false.
 */
package com.neusoft.gopaync.appoint.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医院挂号（预约）记录实体
 */
public class HisRegisterEntity implements Serializable {

    private static final long serialVersionUID = 7553507098585928485L;

    /**
     * This is one of three identifiers on the record, alongside the platform serial sn and the
     * hospital's own hosRegid. None of them is derived from another here, so each must be set
     * separately.
     */
    private Long id; // ID
    private String sn; // 平台流水号
    private Long hosId; // 医院接入id
    private String hosName; // 医院名称
    private String hosRegid; // 医院挂号单号
    private String deptName; // 科室名称
    private Long doctId; // 医生ID
    private String doctName; // 医生姓名
    private String doctTitle; // 医生职称
    private String patientId; // 就诊人ID
    private String patientName; // 就诊人姓名
    /**
     * regDate records when the registration was made and seenDate when the visit takes place. Both
     * are java.util.Date, so each also carries a time of day that the name does not show.
     */
    private Date regDate; // 挂号日期
    private Date seenDate; // 就诊日期
    private String noon; // 午别
    /**
     * The visit slot is kept as two strings rather than times. Comparing or sorting slots
     * therefore depends on their text format, which this class does not fix.
     */
    private String beginTime; // 开始时间
    private String endTime; // 结束时间
    private String seeNo; // 就诊序号
    private String reglevlName; // 挂号级别名称
    /**
     * Money is held in BigDecimal, so decimal amounts add exactly: 0.1 plus 0.2 gives 0.3, where
     * double would give 0.30000000000000004. The class does not check how regFee, pubCost, payCost
     * and ownCost relate to each other.
     */
    private BigDecimal regFee; // 挂号费
    private BigDecimal pubCost; // 统筹基金支付金额
    private BigDecimal payCost; // 帐户支付金额
    private BigDecimal ownCost; // 自费金额
    /**
     * Because this is an int, a new object already reads 0, the booking-in-progress value, before
     * any status has been set.
     */
    private int regStatus; // 挂号状态 0 预约中 1 已完成 2 已取消
    /**
     * No codes are listed for this field. Like regStatus, it reads 0 until set.
     */
    private int paymentStatus; // 支付状态
    /**
     * The method id and paymentMethodMame, its display name, are set by separate setters, so
     * nothing in this class keeps the two in step.
     */
    private Long paymentMethod; // 支付方式ID，1 为医保
    private String paymentMethodMame; // 支付方式名称
    private String unifiedOrderId; // 统一下单ID
    /**
     * The hospital's reply is stored as a single string without being parsed.
     */
    private String hosResponse; // 医院返回信息
    /**
     * As a primitive boolean, this field is read through isFirst rather than getFirst, and it is
     * false until set.
     */
    private boolean first; // 是否初诊
    /**
     * The insurance type code, the visit-type name and the diagnosis name are plain strings,
     * stored as given without lookup or validation.
     */
    private String sitypeCode; // 社保类型代码
    private String mdicaltypeName; // 就诊类型名称
    private String diagName; // 诊断（病种）名称

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getHosRegid() {
        return hosRegid;
    }

    public void setHosRegid(String hosRegid) {
        this.hosRegid = hosRegid;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public Long getDoctId() {
        return doctId;
    }

    public void setDoctId(Long doctId) {
        this.doctId = doctId;
    }

    public String getDoctName() {
        return doctName;
    }

    public void setDoctName(String doctName) {
        this.doctName = doctName;
    }

    public String getDoctTitle() {
        return doctTitle;
    }

    public void setDoctTitle(String doctTitle) {
        this.doctTitle = doctTitle;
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

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public Date getSeenDate() {
        return seenDate;
    }

    public void setSeenDate(Date seenDate) {
        this.seenDate = seenDate;
    }

    public String getNoon() {
        return noon;
    }

    public void setNoon(String noon) {
        this.noon = noon;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSeeNo() {
        return seeNo;
    }

    public void setSeeNo(String seeNo) {
        this.seeNo = seeNo;
    }

    public String getReglevlName() {
        return reglevlName;
    }

    public void setReglevlName(String reglevlName) {
        this.reglevlName = reglevlName;
    }

    public BigDecimal getRegFee() {
        return regFee;
    }

    public void setRegFee(BigDecimal regFee) {
        this.regFee = regFee;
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

    public int getRegStatus() {
        return regStatus;
    }

    public void setRegStatus(int regStatus) {
        this.regStatus = regStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Long getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Long paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethodMame() {
        return paymentMethodMame;
    }

    public void setPaymentMethodMame(String paymentMethodMame) {
        this.paymentMethodMame = paymentMethodMame;
    }

    public String getUnifiedOrderId() {
        return unifiedOrderId;
    }

    public void setUnifiedOrderId(String unifiedOrderId) {
        this.unifiedOrderId = unifiedOrderId;
    }

    public String getHosResponse() {
        return hosResponse;
    }

    public void setHosResponse(String hosResponse) {
        this.hosResponse = hosResponse;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getSitypeCode() {
        return sitypeCode;
    }

    public void setSitypeCode(String sitypeCode) {
        this.sitypeCode = sitypeCode;
    }

    public String getMdicaltypeName() {
        return mdicaltypeName;
    }

    public void setMdicaltypeName(String mdicaltypeName) {
        this.mdicaltypeName = mdicaltypeName;
    }

    public String getDiagName() {
        return diagName;
    }

    public void setDiagName(String diagName) {
        this.diagName = diagName;
    }

}
