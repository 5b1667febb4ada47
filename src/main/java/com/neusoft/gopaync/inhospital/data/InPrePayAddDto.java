/*
 * Serializable request for paying an inpatient deposit, bundling the patient record, hospital ID,
 * insured person ID and amount; each field is set one by one and nothing is validated.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;

/**
 * 住院预交金缴纳请求
 */
public class InPrePayAddDto implements Serializable {

    private static final long serialVersionUID = 8941522276725922151L;

    private QueryInPatientResponse patientInfo; // 住院患者信息
    /**
     * A Long here, while QueryInHosDetailRequest carries the hospital ID as a String.
     */
    private Long hosId; // 医院ID
    private String personId; // 参保人ID
    /**
     * Held as text, not as BigDecimal as in HisInPrePayEntity, so it must be parsed before any
     * calculation.
     */
    private String addMoney; // 缴纳金额

    public QueryInPatientResponse getPatientInfo() {
        return patientInfo;
    }

    public void setPatientInfo(QueryInPatientResponse patientInfo) {
        this.patientInfo = patientInfo;
    }

    public Long getHosId() {
        return hosId;
    }

    public void setHosId(Long hosId) {
        this.hosId = hosId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getAddMoney() {
        return addMoney;
    }

    public void setAddMoney(String addMoney) {
        this.addMoney = addMoney;
    }

}
