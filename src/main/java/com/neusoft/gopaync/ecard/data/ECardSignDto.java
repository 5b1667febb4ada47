/*
 * Bundles four string properties for an electronic card issuance request, with plain getters and
 * setters and no checks, so any field may be null or empty.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡签发请求
 */
public class ECardSignDto implements Serializable {

    /**
     * A fixed value keeps serialized instances compatible across compatible class changes.
     */
    private static final long serialVersionUID = -1245781994443384013L;

    private String cityId; // 城市ID
    private String idNo; // 身份证号
    private String name; // 姓名
    private String signNo; // 签发号

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

}
