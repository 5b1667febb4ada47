/*
 * Holds a request to send one text message: the target mobile number, a numbered template, and the
 * template's parameters as a list of key/value maps. It is a plain Serializable bean with getters
 * and setters and no checks on any value.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 短信发送请求
 */
public class SMSPushData implements Serializable {

    private static final long serialVersionUID = 28831439530285821L;

    private String mobile;	// 手机号
    /**
     * An int, so a request whose template was never set carries 0.
     */
    private int templateId;	// 短信模板
    private List<Map<String, String>> params;	// 模板参数（key/value）

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this request.
     */
    public List<Map<String, String>> getParams() {
        return params;
    }

    public void setParams(List<Map<String, String>> params) {
        this.params = params;
    }
}
