/*
 * Result of the photo-check call: the inherited code plus msgCode, serialized together through
 * BiapResult.
 */
package com.pingan.ai.request.biap.bean;

/**
 * 人脸照片校验接口的返回：msgCode为"000000"表示成功
 */
public class ResultBean extends BiapResult {

    private static final long serialVersionUID = 1L;

    private String msgCode;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }
}
