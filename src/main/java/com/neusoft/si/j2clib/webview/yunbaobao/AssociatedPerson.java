/*
 * Plain holder for one person linked to the logged-in account. SimpleSiWebView4YunActivity fills
 * it field by field from a ResponsePerson and stores it on the PersonDetail.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

class AssociatedPerson {
    private String id;
    private String name;
    private String personNumber;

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
