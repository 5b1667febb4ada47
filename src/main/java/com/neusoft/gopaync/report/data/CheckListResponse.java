package com.neusoft.gopaync.report.data;

import java.io.Serializable;

/**
 * 检验检查报告List
 * 
 */
public class CheckListResponse implements Serializable {

    /**
     * Instances are passed as Serializable Intent extras to the report screens.
     */
    private static final long serialVersionUID = -6511507253347375614L;

    /** 检验名称 */
    private String licName;
    /** 检验检查流水号 */
    private String LisNo;
    /** 申请单号 */
    private String applyNo;
    /** 就诊人姓名 */
    private String patientName;
    /** 就诊人年龄 */
    private String patientAge;
    /** 就诊人性别 */
    private String patientSex;
    /** 开单科室 */
    private String appliyDept;
    /** 就诊人就诊类别 */
    private String sampleFlag;
    /** 开单医生 */
    private String doctName;
    /** 采样日期 */
    private String sampleDate;
    /** 检验医生 */
    private String lisDoctName;
    /** 检验时间 */
    private String lisTime;
	/** 审核人名称 */
    private String approveName;
    /** 审核时间*/
    private String  reportTime;
    /** 采样单号（标本序列号）*/
    private String sampleNo;
    /** 采样名称（标本名称）*/
    private String  sampleName;
    /** 检验状态 */
    private String  lisState;

    /** 预计出报告时间 */
    private String  estimatedTime;

    /** 报告单类型 */
    private String  type;

    /**
     * The no-argument constructor lets the JSON mapper create the object and fill it through the
     * setters.
     */
    public CheckListResponse() {
    }

    /**
     * @return licName
     */
    public String getLicName() {
        return licName;
    }

    /**
     * @param licName 要设置的 licName
     */
    public void setLicName(String licName) {
        this.licName = licName;
    }

    /**
     * @return LisNo
     */
    public String getLisNo() {
        // The field is written LisNo while the getter and setter use lisNo. An empty value is sent
        // as the text "null" in the detail request path.
        return LisNo;
    }

    /**
     * @param lisNo 要设置的 LisNo
     */
    public void setLisNo(String lisNo) {
        this.LisNo = lisNo;
    }

    /**
     * @return applyNo
     */
    public String getApplyNo() {
        // An empty value is sent as the text "null" in the detail request path.
        return applyNo;
    }

    /**
     * @param applyNo 要设置的 applyNo
     */
    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    /**
     * @return patientName
     */
    public String getPatientName() {
        return patientName;
    }

    /**
     * @param patientName 要设置的 patientName
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    /**
     * @return patientAge
     */
    public String getPatientAge() {
        return patientAge;
    }

    /**
     * @param patientAge 要设置的 patientAge
     */
    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    /**
     * @return patientSex
     */
    public String getPatientSex() {
        return patientSex;
    }

    /**
     * @param patientSex 要设置的 patientSex
     */
    public void setPatientSex(String patientSex) {
        this.patientSex = patientSex;
    }

    /**
     * @return appliyDept
     */
    public String getAppliyDept() {
        // Shown together with sampleFlag as the row description.
        return appliyDept;
    }

    /**
     * @param appliyDept 要设置的 appliyDept
     */
    public void setAppliyDept(String appliyDept) {
        this.appliyDept = appliyDept;
    }

    /**
     * @return sampleFlag
     */
    public String getSampleFlag() {
        return sampleFlag;
    }

    /**
     * @param sampleFlag 要设置的 sampleFlag
     */
    public void setSampleFlag(String sampleFlag) {
        this.sampleFlag = sampleFlag;
    }

    /**
     * @return doctName
     */
    public String getDoctName() {
        return doctName;
    }

    /**
     * @param doctName 要设置的 doctName
     */
    public void setDoctName(String doctName) {
        this.doctName = doctName;
    }

    /**
     * @return sampleDate
     */
    public String getSampleDate() {
        // Shown as is as the row date; it is not parsed.
        return sampleDate;
    }

    /**
     * @param sampleDate 要设置的 sampleDate
     */
    public void setSampleDate(String sampleDate) {
        this.sampleDate = sampleDate;
    }

    /**
     * @return lisDoctName
     */
    public String getLisDoctName() {
        return lisDoctName;
    }

    /**
     * @param lisDoctName 要设置的 lisDoctName
     */
    public void setLisDoctName(String lisDoctName) {
        this.lisDoctName = lisDoctName;
    }

    /**
     * @return lisTime
     */
    public String getLisTime() {
        return lisTime;
    }

    /**
     * @param lisTime 要设置的 lisTime
     */
    public void setLisTime(String lisTime) {
        this.lisTime = lisTime;
    }

    /**
     * @return approveName
     */
    public String getApproveName() {
        return approveName;
    }

    /**
     * @param approveName 要设置的 approveName
     */
    public void setApproveName(String approveName) {
        this.approveName = approveName;
    }

    /**
     * @return reportTime
     */
    public String getReportTime() {
        return reportTime;
    }

    /**
     * @param reportTime 要设置的 reportTime
     */
    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    /**
     * @return sampleNo
     */
    public String getSampleNo() {
        return sampleNo;
    }

    /**
     * @param sampleNo 要设置的 sampleNo
     */
    public void setSampleNo(String sampleNo) {
        this.sampleNo = sampleNo;
    }

    /**
     * @return sampleName
     */
    public String getSampleName() {
        return sampleName;
    }

    /**
     * @param sampleName 要设置的 sampleName
     */
    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    /**
     * @return lisState
     */
    public String getLisState() {
        // The list compares this with the exact text 已出. Only that value marks a report as issued
        // and lets its row be opened.
        return lisState;
    }

    /**
     * @param lisState 要设置的 lisState
     */
    public void setLisState(String lisState) {
        this.lisState = lisState;
    }

    /**
     * @return estimatedTime
     */
    public String getEstimatedTime() {
        return estimatedTime;
    }

    /**
     * @param estimatedTime 要设置的 estimatedTime
     */
    public void setEstimatedTime(String estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    /**
     * @return type
     */
    public String getType() {
        // "1" sends a tapped report through the detail request. Any other value opens the examine
        // screen directly.
        return type;
    }

    /**
     * @param type 要设置的 type
     */
    public void setType(String type) {
        this.type = type;
    }

}
