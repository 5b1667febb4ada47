/*
 * Serializable request body asking for a verification code for a mobile number, paired with an ID
 * number. Both strings start null and are held as set, with no format or consistency checks.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 按手机号发送验证码
 */
public class CzauthSendByMobile implements Serializable {

    private static final long serialVersionUID = 791391913385819561L;

    private String idNumber;	// 身份证号
    private String mobilenumber;	// 手机号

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
