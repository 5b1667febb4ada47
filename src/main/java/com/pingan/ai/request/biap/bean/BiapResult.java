/*
 * Serializable carrier of the result code handed back to the H5 page; subclasses add their own
 * fields.
 */
package com.pingan.ai.request.biap.bean;

import java.io.Serializable;

/**
 * 返回给H5的结果：code为"001"通过、"002"未通过、"004"用户退出
 */
public class BiapResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
