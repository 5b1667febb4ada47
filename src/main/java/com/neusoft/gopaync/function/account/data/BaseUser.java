/*
 * Collects registration input as plain properties without checks: name, ID number, phone, the
 * insurance flag and type code, the password and the referral code.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 注册用户
 */
public class BaseUser implements Serializable {

    private static final long serialVersionUID = 1080408664046629936L;

    private String username;	// 姓名
    private String idNumber;	// 身份证号
    private String phone;	// 手机号
    /**
     * A boolean flag, separate from siTypeCode, which holds the type itself as text; nothing here
     * keeps the two in step.
     */
    private boolean sitype;	// 是否参保
    private String siTypeCode;	// 参保类型编码
    /**
     * The setter stores whatever it receives and no encryption happens in this class, so callers
     * must pass the already encrypted value.
     */
    private String password;	// 密码（RSA加密）
    private String recommendCode;	// 推荐码

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isSitype() {
        return sitype;
    }

    public void setSitype(boolean sitype) {
        this.sitype = sitype;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }
}
