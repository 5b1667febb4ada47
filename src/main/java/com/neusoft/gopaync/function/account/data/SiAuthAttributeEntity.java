/*
 * Describes one attribute that a type of social insurance needs for authentication: its type code,
 * display name, explanatory note and whether it must be filled in. It is a Serializable bean with
 * getters and setters only.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 参保类型认证属性
 */
public class SiAuthAttributeEntity implements Serializable {

    private static final long serialVersionUID = 476810895525098422L;

    /**
     * The type code is a String, so compare it against text such as "8", not against the number 8.
     */
    private String type;	// 属性类型 1-姓名 2-社保号 3-卡号 4-个人编号 5-密码 6-照片 7-手机 8-身份证
    private String name;	// 属性名称
    private String annotate;	// 属性说明
    /**
     * A primitive boolean, so an attribute whose flag is never set counts as optional.
     */
    private boolean required;	// 是否必填

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnnotate() {
        return annotate;
    }

    public void setAnnotate(String annotate) {
        this.annotate = annotate;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
