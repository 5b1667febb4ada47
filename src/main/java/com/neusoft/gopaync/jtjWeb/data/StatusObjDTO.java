/*
 * Serializable status sent back to an H5 page, holding an HTTP-style code and an error message;
 * toString turns the object into JSON text.
 */
package com.neusoft.gopaync.jtjWeb.data;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 返回给H5页面的请求状态。toString 给出它的 JSON 文本，调用方再按 JSON 解析。
 */
public class StatusObjDTO implements Serializable {

    private static final long serialVersionUID = -6400514958372893263L;

    private int code;	// HTTP状态码，999为请求异常
    private String errormsg;	// 错误信息

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    @Override
    public String toString() {
        // Fastjson writes the bean properties and by default skips nulls, so code 999 with no
        // message gives {"code":999}.
        return JSON.toJSONString(this);
    }
}
