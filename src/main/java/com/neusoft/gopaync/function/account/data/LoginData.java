/*
 * Holds the result of a login as plain properties: the access token, the refresh token, the
 * lifetime in seconds and the logged-in User.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 登录令牌数据
 */
public class LoginData implements Serializable {

    private static final long serialVersionUID = 720696560917473790L;

    private String access_token;	// 访问令牌
    private String refresh_token;	// 刷新令牌
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long expires_in;	// 有效期（秒）
    /**
     * A nested object that stays null until set.
     */
    private User user;	// 登录用户

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
