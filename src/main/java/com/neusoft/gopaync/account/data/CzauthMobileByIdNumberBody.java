/*
 * Serializable request body that names a person by ID number and name to look up the phone number
 * on file. It stores both strings as set and checks neither.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 按身份证号查询手机号请求
 */
public class CzauthMobileByIdNumberBody implements Serializable {

    private static final long serialVersionUID = 903211293745545039L;

    private String idNumber;	// 身份证号
    private String name;	// 姓名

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
}
