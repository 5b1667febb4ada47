/*
 * Serializable request body for a face-verification login. It carries the person's name, the login
 * name (their ID number) and the request number of the face check it refers to, all stored as
 * given.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 刷脸登录请求
 */
public class LoginDto implements Serializable {

    private static final long serialVersionUID = 933632718744781631L;

    private String name;	// 姓名
    private String username;	// 登录名（身份证号）
    private String reqId;	// 人脸核验请求编号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }
}
