/*
 * Plain data holder with only getters and setters. No field is checked, so any value, the person
 * list included, may be null.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import java.util.List;

/**
 * 第三方 code 登录（/uaa/api/third/login）的返回：令牌、用户信息和关联的参保人员
 */
public class LoginResult {

    private String accessToken;
    private String name;
    private String mobile;
    private String idNumber;
    /**
     * Its items are ResponsePerson, a different type from the AssociatedPerson items in
     * PersonDetail, so moving a chosen person into a session needs a conversion.
     */
    private List<ResponsePerson> associatedPersons;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public List<ResponsePerson> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<ResponsePerson> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }
}
