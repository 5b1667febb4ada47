/*
 * Serializable account-status reply: a flag held as text rather than a boolean, plus a message.
 * Reading the flag therefore means comparing strings, and nothing here stops it from being null or
 * another value.
 */
package com.neusoft.gopaync.account.data;

import java.io.Serializable;

/**
 * 账号状态
 */
public class StatuData implements Serializable {

    private static final long serialVersionUID = 97444767391053318L;

    private String flag;	// "true"/"false"
    private String message;	// 提示信息

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
