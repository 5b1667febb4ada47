/*
 * Holds the toast text taken from the page's param field; param stays null until set.
 */
package com.neusoft.si.j2clib.webview.bean;

/**
 * Native.showToast 的参数：{"param": "提示文字"}
 */
public class ToastBean {

    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
