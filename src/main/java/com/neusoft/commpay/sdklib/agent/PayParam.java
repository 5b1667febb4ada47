/*
 * Carries the caller's request content string, which PayLauncher.run requires to be non-empty.
 */
package com.neusoft.commpay.sdklib.agent;

/**
 * 入参，param为内容串
 */
public class PayParam {
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
