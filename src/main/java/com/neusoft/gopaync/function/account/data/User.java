/*
 * Holds the signed-in user's account name, real name, ID number, phone and email, plus a linked
 * BaseUserForcz object. It is a Serializable bean whose getters return exactly what the setters
 * stored, with no checks or copies.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {

    private static final long serialVersionUID = 417724716942650659L;

    private String account;	// 账号
    private String username;	// 姓名
    private String idNumber;	// 身份证号
    private String phone;	// 手机号
    private String email;	// 邮箱
    /**
     * Starts null. Code reading it must allow for a user whose linked object was never set.
     */
    private BaseUserForcz czUser;	// 社保用户信息

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BaseUserForcz getCzUser() {
        return czUser;
    }

    public void setCzUser(BaseUserForcz czUser) {
        this.czUser = czUser;
    }
}
