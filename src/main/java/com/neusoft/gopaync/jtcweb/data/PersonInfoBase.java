/*
 * Serializable login bundle for H5 pages that pairs an access token with the PersonInfo profile;
 * both fields start null and are stored and returned as set.
 */
package com.neusoft.gopaync.jtcweb.data;

import java.io.Serializable;

/**
 * 传给H5页面的登录信息
 */
public class PersonInfoBase implements Serializable {

    private static final long serialVersionUID = 315344314975886976L;

    private String token;	// 访问令牌
    private PersonInfo personInfo;	// 用户信息

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonInfo personInfo) {
        this.personInfo = personInfo;
    }
}
