/*
 * Holds the company identity, operator details, phone, insurance type and SMS code used for
 * company authentication. The same shape also serves the authentication list. Every field is a
 * plain property with no checks, so callers decide which fields a given use must fill.
 */
package com.neusoft.gopaync.enterprise.data;

import java.io.Serializable;

/**
 * 企业认证信息：认证请求与认证列表共用
 */
public class CompanyAuthInfoEntity implements Serializable {

    private static final long serialVersionUID = 6983885102923041804L;

    /**
     * A boxed Long, so it is null rather than 0 until assigned; unboxing a null id throws
     * NullPointerException.
     */
    private Long id; // 认证ID
    private String companyCode; // 企业编码
    private String companyName; // 企业名称
    private String taxNo; // 税号
    /**
     * Kept apart from operatorName and from the ID number held in ideNo.
     */
    private String operatorId; // 经办人标识
    private String operatorName; // 经办人姓名
    private String ideNo; // 经办人身份证号
    private String phone; // 手机号
    private String siType; // 社保类型
    /**
     * Stored as given; nothing here checks its format or length.
     */
    private String smsCode; // 短信验证码

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getIdeNo() {
        return ideNo;
    }

    public void setIdeNo(String ideNo) {
        this.ideNo = ideNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSiType() {
        return siType;
    }

    public void setSiType(String siType) {
        this.siType = siType;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

}
