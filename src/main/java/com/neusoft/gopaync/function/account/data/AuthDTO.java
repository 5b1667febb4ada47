/*
 * Keeps the locally stored login state as plain properties: a validity flag, the lifetime, both
 * tokens and the user's public id.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 登录凭证（本地保存的令牌信息）
 */
public class AuthDTO implements Serializable {

    private static final long serialVersionUID = 457583029329861221L;

    /**
     * A primitive boolean, false until setFine(true) is called.
     */
    private boolean fine;	// 是否有效
    /**
     * A primitive long in seconds, so an unset value reads 0.
     */
    private long expires;	// 有效期（秒）
    private String refreshToken;	// 刷新令牌
    private String token;	// 访问令牌
    private String publicid;	// 用户公共编号（uid）

    public boolean isFine() {
        return fine;
    }

    public void setFine(boolean fine) {
        this.fine = fine;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPublicid() {
        return publicid;
    }

    public void setPublicid(String publicid) {
        this.publicid = publicid;
    }
}
