/*
 * Holds the filters chosen for a doctor list: a title, a hospital grade and a visit date. It is a
 * Serializable bean with plain getters and setters.
 */
package com.neusoft.gopaync.function.doctor.data;

import com.neusoft.gopaync.function.hospitallist.data.HosGradeAppType;
import java.io.Serializable;

/**
 * 医生筛选条件
 */
public class DoctorFilterData implements Serializable {

    private static final long serialVersionUID = 449406763402486853L;

    /**
     * Every field starts null until set, so code reading the filters must allow for a missing
     * value.
     */
    private HisDoctorTitle doctorTitle;	// 职称
    private HosGradeAppType hosGrade;	// 医院等级
    /**
     * The visit date is a String, not a Date; its format is whatever the setter was given.
     */
    private String seeDate;	// 就诊日期

    public HisDoctorTitle getDoctorTitle() {
        return doctorTitle;
    }

    public void setDoctorTitle(HisDoctorTitle doctorTitle) {
        this.doctorTitle = doctorTitle;
    }

    public HosGradeAppType getHosGrade() {
        return hosGrade;
    }

    public void setHosGrade(HosGradeAppType hosGrade) {
        this.hosGrade = hosGrade;
    }

    public String getSeeDate() {
        return seeDate;
    }

    public void setSeeDate(String seeDate) {
        this.seeDate = seeDate;
    }
}
