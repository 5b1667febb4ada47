/*
 * Serializable reply to a face-verification token request, carrying a request number for later
 * lookups and a token that serves as the verification address; both are plain strings stored as
 * set.
 */
package com.neusoft.gopaync.insurance.data;

import java.io.Serializable;

/**
 * 人脸核验令牌
 */
public class PhotoCompareResponse implements Serializable {

    private static final long serialVersionUID = 477918347807254043L;

    private String reqId;	// 核验请求编号（certifyId）
    private String token;	// 核验地址

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
