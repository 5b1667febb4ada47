/*
 * Serializable request body for moving an account from one phone number to another, carrying the
 * old number, the new number and a verification code. Each field is stored as given. The class
 * checks no format and does not compare the two numbers with each other.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 修改手机号请求
 */
public class CzauthMobileNumberUpdateRequest implements Serializable {

    private static final long serialVersionUID = 749754805066518269L;

    private String oldMobileNumber;	// 原手机号
    private String newMobileNumber;	// 新手机号
    private String captcha;	// 验证码

    public String getOldMobileNumber() {
        return oldMobileNumber;
    }

    public void setOldMobileNumber(String oldMobileNumber) {
        this.oldMobileNumber = oldMobileNumber;
    }

    public String getNewMobileNumber() {
        return newMobileNumber;
    }

    public void setNewMobileNumber(String newMobileNumber) {
        this.newMobileNumber = newMobileNumber;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
