/*
 * Serializable request for a face-verification token, naming the verification method, ID type and
 * number, the person's name, the business type and the calling system; every field is a String
 * passed through as set.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 人脸核验令牌请求
 */
public class PhotoCompareRequest implements Serializable {

    private static final long serialVersionUID = 1037548954166807055L;

    /**
     * Method, ID type, business type and client type are free text here; no set of allowed codes
     * is defined or checked in this class, so callers must supply values the receiving service
     * accepts.
     */
    private String apiType;	// 核验方式
    private String idType;	// 证件类型
    private String idNumber;	// 证件号
    private String name;	// 姓名
    private String businessType;	// 业务类型
    private String clientType;	// 接入系统

    public String getApiType() {
        return apiType;
    }

    public void setApiType(String apiType) {
        this.apiType = apiType;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
