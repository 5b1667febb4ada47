/*
 * Holds a company's name, code, tax number, operator name and phone as five strings with plain
 * getters and setters. Each is null until set and never validated.
 */
package com.neusoft.gopaync.enterprise.data;

import java.io.Serializable;

/**
 * 企业基本信息
 */
public class CompanyBasicInfo implements Serializable {

    /**
     * Fixed, so serialized forms stay compatible while fields change compatibly.
     */
    private static final long serialVersionUID = -7973436077787560320L;

    private String companyName; // 企业名称
    private String companyCode; // 企业编码
    private String taxNo; // 税号
    private String operatorName; // 经办人姓名
    /**
     * Plain text; no phone-number format is enforced.
     */
    private String phone; // 联系电话

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
