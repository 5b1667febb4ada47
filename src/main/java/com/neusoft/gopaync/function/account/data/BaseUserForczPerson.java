/*
 * Holds one linked person of a platform user, with an id, a name and a personal number, all
 * strings. Instances fill the associatedPersons list of BaseUserForcz.
 */
package com.neusoft.gopaync.function.account.data;

import java.io.Serializable;

/**
 * 社保平台关联人员
 */
public class BaseUserForczPerson implements Serializable {

    private static final long serialVersionUID = 642805512743330246L;

    private String id;	// 编号
    private String name;	// 姓名
    private String personNumber;	// 个人编号

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }
}
