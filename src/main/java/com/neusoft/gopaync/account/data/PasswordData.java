/*
 * Serializable request body shared by changing and recovering a password: a name, the original and
 * new passwords and a verification code. The class itself encrypts nothing. Both password strings
 * are stored exactly as the setters receive them, so any encryption must already have been applied
 * before they are set.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 密码修改/找回请求
 */
public class PasswordData implements Serializable {

    private static final long serialVersionUID = 320162542247351613L;

    private String name;	// 姓名
    private String originalPassword;	// 原密码（RSA加密）
    private String newPassword;	// 新密码（RSA加密）
    private String captcha;	// 验证码

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public void setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
