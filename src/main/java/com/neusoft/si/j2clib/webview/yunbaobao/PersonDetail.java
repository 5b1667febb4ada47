/*
 * User details for the page's session: the same name, mobile and idNumber as the login result, but
 * with AssociatedPerson items where the response has ResponsePerson items.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import java.util.List;

/**
 * 登录会话中交给 H5 的用户信息；associatedPersons 只放当前选定的一个人员
 */
public class PersonDetail {

    private String name;
    private String mobile;
    private String idNumber;
    /**
     * The setter keeps the given list itself, so later changes to that list show up here; keeping
     * it to one entry is the caller's job.
     */
    private List<AssociatedPerson> associatedPersons;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public List<AssociatedPerson> getAssociatedPersons() {
        return associatedPersons;
    }

    public void setAssociatedPersons(List<AssociatedPerson> associatedPersons) {
        this.associatedPersons = associatedPersons;
    }
}
