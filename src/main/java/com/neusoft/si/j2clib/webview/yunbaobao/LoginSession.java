/*
 * Pairs the access token with the user details that go to the page. Both stay null until set, and
 * the setter keeps the given details object itself, not a copy.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

/**
 * 登录会话：令牌和用户信息，编码成 JSON 后经 Native.requestGetToken4Nanning 交给 H5
 */
public class LoginSession {

    private String token;
    private PersonDetail personInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PersonDetail getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(PersonDetail personInfo) {
        this.personInfo = personInfo;
    }
}
