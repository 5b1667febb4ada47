/*
 * Serializable request from an H5 page to open a file, giving the file type, the file address and
 * an API address as plain strings.
 */
package com.neusoft.gopaync.jtjWeb.data;

import java.io.Serializable;

/**
 * H5页面打开文件的请求
 */
public class ModifyPhoneDTO implements Serializable {

    private static final long serialVersionUID = 430671042793544178L;

    /**
     * Holds the file type, expected as pdf or topdf; no other value is rejected here.
     */
    private String serialNum;	// 类型 pdf/topdf
    private String requestUrl;	// 文件地址
    private String requestApiUrl;	// 接口地址

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestApiUrl() {
        return requestApiUrl;
    }

    public void setRequestApiUrl(String requestApiUrl) {
        this.requestApiUrl = requestApiUrl;
    }
}
