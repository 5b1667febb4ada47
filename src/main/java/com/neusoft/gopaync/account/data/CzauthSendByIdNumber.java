/*
 * Serializable request body asking for a verification code for the person with the given name and
 * ID number. Both strings are stored as set, start null and are not checked.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 按身份证号发送验证码
 */
public class CzauthSendByIdNumber implements Serializable {

    private static final long serialVersionUID = 186656542179836055L;

    private String name;	// 姓名
    private String idNumber;	// 身份证号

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
}
