/*
 * Carries the result of taking a queue number: the number issued and the code of the hospital it
 * belongs to, both as strings.
 */
package com.neusoft.gopaync.getoffer.data;

import java.io.Serializable;

/**
 * 取号结果
 */
public class OfferNoResponse implements Serializable {

    private static final long serialVersionUID = 8606986518227412831L;

    private String takeNo; // 取号号码
    private String medicalCode; // 医院编码

    public String getTakeNo() {
        return takeNo;
    }

    public void setTakeNo(String takeNo) {
        this.takeNo = takeNo;
    }

    public String getMedicalCode() {
        return medicalCode;
    }

    public void setMedicalCode(String medicalCode) {
        this.medicalCode = medicalCode;
    }

}
