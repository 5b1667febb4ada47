/*
 * Serializable request that carries a name, an ID number, a new password and a face-verification
 * request number for a password reset; the class only stores the values.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 刷脸重置密码请求
 */
public class CzauthPasswordRestByFaceRequest implements Serializable {

    private static final long serialVersionUID = 89877307291583705L;

    private String name;	// 姓名
    private String idNumber;	// 身份证号
    /**
     * The class does no encryption itself; it holds whatever text the caller sets.
     */
    private String newPassword;	// 新密码（RSA加密）
    /**
     * Starts null and is only stored; nothing here checks it against any earlier verification
     * step.
     */
    private String requestId;	// 人脸核验请求编号

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
