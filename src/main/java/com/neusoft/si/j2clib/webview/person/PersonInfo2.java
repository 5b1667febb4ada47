/*
 * Plain holder for one insured person under an id number. The identity list shows its name and
 * personNumber, and a missing personNumber leaves that line blank.
 */
package com.neusoft.si.j2clib.webview.person;

/**
 * 一个证件号下的参保人员（多身份选择列表的一项）
 */
public class PersonInfo2 {

    private String id;	// 人员编号（与登录结果中关联人员的 id 对应）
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
