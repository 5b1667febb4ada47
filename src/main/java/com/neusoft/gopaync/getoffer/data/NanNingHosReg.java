/*
 * Holds one issued number slot: doctor and department codes and names, date, half-day code, fee,
 * period number and name, and visit and pickup addresses, all stored as strings. It travels inside
 * NanNingHosRegDto, so it must stay Serializable for the Intent extras that carry it to the detail
 * screen. GetOfferListAdapter reads the department name, doctor name, date, half-day code and
 * period name for each row.
 */
package com.neusoft.gopaync.getoffer.data;

import java.io.Serializable;

/**
 * 挂号信息
 */

public class NanNingHosReg implements Serializable{
    /**
     * Pinned serial id, needed because instances are serialized inside Intent extras.
     */
    private static final long serialVersionUID = -5553559105885936137L;
    /**
     * 标记号
     */
    private String sourceMark;
    /**
     * 医生编码
     */
    private String organdoctorId;
    /**
     *医生名称
     */
    private String organdoctorName;
    /**
     * 科室编码/专科编码
     */
    private String departmentorganId;
    /**
     * 科室名称/专家名称
     */
    private String departmentName;
    /**
     * 号源时间（格式：yyyy-MM-dd）
     */
    private String sourceDate;
    /**
     *午别（1：上午，2：下午，3：晚上）
     */
    private String sourceTimeType;
    /**
     * 挂号费用
     */
    private String consultationFee;
    /**
     * 时段号
     */
    private String timestypeNo;
    /**
     * 时段名称
     */
    private String timestypeNoName;
    /**
     * 就诊地址
     */
    private String visitAddress;
    /**
     * 取号地址
     */
    private String takeAddress;

    public String getSourceMark() {
        return sourceMark;
    }

    public void setSourceMark(String sourceMark) {
        this.sourceMark = sourceMark;
    }

    public String getOrgandoctorId() {
        return organdoctorId;
    }

    public void setOrgandoctorId(String organdoctorId) {
        this.organdoctorId = organdoctorId;
    }

    /**
     * Shown as the doctor text in each list row.
     */
    public String getOrgandoctorName() {
        return organdoctorName;
    }

    public void setOrgandoctorName(String organdoctorName) {
        this.organdoctorName = organdoctorName;
    }

    public String getDepartmentorganId() {
        return departmentorganId;
    }

    public void setDepartmentorganId(String departmentorganId) {
        this.departmentorganId = departmentorganId;
    }

    /**
     * Shown as the department text in each list row.
     */
    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    /**
     * Shown unparsed in the list row; the field comment gives its format as yyyy-MM-dd.
     */
    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    /**
     * Holds "1", "2" or "3" per the field comment. GetOfferListAdapter.toNoonLabel turns any other
     * value, null included, into an empty label.
     */
    public String getSourceTimeType() {
        return sourceTimeType;
    }

    public void setSourceTimeType(String sourceTimeType) {
        this.sourceTimeType = sourceTimeType;
    }

    /**
     * The fee is kept as text, so a caller that needs to do arithmetic with it must parse it
     * first.
     */
    public String getConsultationFee() {
        return consultationFee;
    }

    public void setConsultationFee(String consultationFee) {
        this.consultationFee = consultationFee;
    }

    public String getTimestypeNo() {
        return timestypeNo;
    }

    public void setTimestypeNo(String timestypeNo) {
        this.timestypeNo = timestypeNo;
    }

    /**
     * When this is null or empty, the list row's period column is cleared.
     */
    public String getTimestypeNoName() {
        return timestypeNoName;
    }

    public void setTimestypeNoName(String timestypeNoName) {
        this.timestypeNoName = timestypeNoName;
    }

    public String getVisitAddress() {
        return visitAddress;
    }

    public void setVisitAddress(String visitAddress) {
        this.visitAddress = visitAddress;
    }

    public String getTakeAddress() {
        return takeAddress;
    }

    public void setTakeAddress(String takeAddress) {
        this.takeAddress = takeAddress;
    }
}
