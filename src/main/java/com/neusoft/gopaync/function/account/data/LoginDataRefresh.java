/*
 * Pairs a status code with the new LoginData returned by a token refresh.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 刷新令牌的返回结果
 */
public class LoginDataRefresh implements Serializable {

    private static final long serialVersionUID = 78493175421243832L;

    /**
     * A primitive int, so an unset code reads 0, which is not the success value 1.
     */
    private int infocode;	// 1-成功
    private LoginData data;	// 新的令牌数据

    public int getInfocode() {
        return infocode;
    }

    public void setInfocode(int infocode) {
        this.infocode = infocode;
    }

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
