/*
 * Holds the map of entries the page asks to store; the map is null until set, and the getter
 * returns the same instance.
 */
package com.neusoft.si.j2jlib.webview.bean;

import java.util.Map;

/**
 * Native.saveNativeStorage 的参数：{"param": {"键": "值", ...}}
 */
public class ParamResultOfStorage {

    private Map<String, String> param;

    public Map<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }
}
