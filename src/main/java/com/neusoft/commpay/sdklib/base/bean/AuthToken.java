/*
 * Serializable holder for an access token and its paired refresh token, both strings that stay
 * null until set.
 */
package com.neusoft.commpay.sdklib.base.bean;

import java.io.Serializable;

/**
 * 鉴权token：访问token及刷新token
 */
public class AuthToken implements Serializable {

    /**
     * Fixed so serialized copies stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String token;

    private String refreshToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
