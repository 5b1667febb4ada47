/*
 * Holds the single text of a page's native call; param stays null until set.
 */
package com.neusoft.si.j2jlib.webview.bean;

/**
 * 页面调用原生方法时的文本参数：{"param": "..."}
 */
public class StringParamMessage {

    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
