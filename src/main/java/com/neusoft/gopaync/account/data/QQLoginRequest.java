/*
 * Serializable request body for signing in with a QQ account, carrying the access token and openid
 * issued on the QQ side. Both are stored as given, start null and are not checked here.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * QQ登录请求
 */
public class QQLoginRequest implements Serializable {

    private static final long serialVersionUID = 504407479814097711L;

    private String accessToken;	// QQ访问令牌
    private String openid;	// QQ用户openid

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
