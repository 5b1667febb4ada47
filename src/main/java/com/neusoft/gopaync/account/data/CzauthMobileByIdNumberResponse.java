/*
 * Serializable reply to a phone-number lookup by ID number: it repeats the name and ID number and
 * adds the mobile number. It has plain getters and setters only, and each field stays null until
 * set.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 按身份证号查询手机号结果
 */
public class CzauthMobileByIdNumberResponse implements Serializable {

    private static final long serialVersionUID = 62663327726095511L;

    private String name;	// 姓名
    private String idNumber;	// 身份证号
    /**
     * This field has the same all-lower-case name, mobilenumber, as the field in
     * CzauthSendByMobile.
     */
    private String mobilenumber;	// 手机号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }
}
