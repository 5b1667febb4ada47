/*
 * Holds one cookie's name and value for the WebView as plain strings with no checks; either may be
 * null until set.
 */
package com.neusoft.si.j2jlib.webview.bean;

/**
 * 写入 WebView cookie 的令牌：tokenKey=tokenValue
 */
public class TokenBean {

    private String tokenKey;
    private String tokenValue;

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }
}
