/*
 * Holds one schedule slot for a doctor: ids for the slot, hospital, department and doctor, the
 * visit date, part of the day, registration level and fee, and a status code. It is a Serializable
 * bean with plain getters and setters.
 */
package com.neusoft.gopaync.function.doctor.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医生排班
 */
public class HisScheduleEntity implements Serializable {

    private static final long serialVersionUID = 385575327461524578L;

    private Long id;	// 编号
    private Long hosId;	// 医院编号
    private Long deptId;	// 科室编号
    private Long doctId;	// 医生编号
    /**
     * A mutable Date; the getter returns the stored instance.
     */
    private Date seeDate;	// 就诊日期
    /**
     * Part of the day is a String code, so compare it against "0", "1" or "2", not against ints.
     */
    private String noon;	// 午别 0-上午 1-下午 2-晚上
    private String reglevlName;	// 挂号级别
    /**
     * The fee is a BigDecimal, which keeps exact decimal amounts; compare with compareTo, because
     * equals also checks scale.
     */
    private BigDecimal regFee;	// 挂号费
    /**
     * An unset status reads 0, which is the same code as a stopped clinic.
     */
    private int status;	// 0-停诊 1-可预约 2-约满

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Long getDoctId() {
        return doctId;
    }

    public void setDoctId(Long doctId) {
        this.doctId = doctId;
    }

    public Date getSeeDate() {
        return seeDate;
    }

    public void setSeeDate(Date seeDate) {
        this.seeDate = seeDate;
    }

    public String getNoon() {
        return noon;
    }

    public void setNoon(String noon) {
        this.noon = noon;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
