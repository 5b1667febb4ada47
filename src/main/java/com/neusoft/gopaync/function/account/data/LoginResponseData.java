/*
 * Serializable bean that the login calls in AccountService deliver to their callbacks, bundling
 * login data, a uid, member info, a user level and a code/name pair. Every field is plain get/set
 * with no validation, and object fields stay null until set.
 */
package com.neusoft.gopaync.function.account.data;

import com.neusoft.gopaync.account.data.ComMemberInfo;

import java.io.Serializable;

public class LoginResponseData implements Serializable {

    /**
     * Java serialization of this object succeeds only if LoginData and ComMemberInfo are
     * serializable too, because both are held as ordinary fields.
     */
    private LoginData loginData;
    private String uid;
    private ComMemberInfo comMemberInfo;
    private String userLevel;
    private String siTypeCode;
    private String siTypeName;

    public LoginData getLoginData() {
        return loginData;
    }

    public void setLoginData(LoginData loginData) {
        this.loginData = loginData;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ComMemberInfo getComMemberInfo() {
        return comMemberInfo;
    }

    public void setComMemberInfo(ComMemberInfo comMemberInfo) {
        this.comMemberInfo = comMemberInfo;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getSiTypeCode() {
        return siTypeCode;
    }

    public void setSiTypeCode(String siTypeCode) {
        this.siTypeCode = siTypeCode;
    }

    public String getSiTypeName() {
        return siTypeName;
    }

    public void setSiTypeName(String siTypeName) {
        this.siTypeName = siTypeName;
    }
}
