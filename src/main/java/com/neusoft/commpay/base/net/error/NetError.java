/*
 * Holds the details of a failed network call: a kind, a reason text and the Retrofit response.
 * Which of these are set depends on the constructor used, so any of them may be null, and the
 * setters let a caller fill them in later.
 */
package com.neusoft.commpay.base.net.error;

import retrofit2.Response;

/**
 * 网络错误
 *
 *
 */
public class NetError {
    //错误类型
    private NetErrorKind kind;
    //错误描述
    private String reason;
    //错误响应
    private Response response;

    public NetError() {
    }

    public NetError(NetErrorKind kind, String reason) {
        this.kind = kind;
        this.reason = reason;
        this.response = response;
    }

    public NetError(NetErrorKind kind, String reason, Response response) {
        this.kind = kind;
        this.reason = reason;
        this.response = response;
    }

    /**
     * Used when the error comes with a response but no reason text, so getReason returns null
     * unless setReason is called later.
     */
    public NetError(NetErrorKind kind, Response response) {
        this.kind = kind;
        this.response = response;
    }

    public NetErrorKind getKind() {
        return kind;
    }

    public void setKind(NetErrorKind kind) {
        this.kind = kind;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
