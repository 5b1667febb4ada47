/*
 * Serializable record that pairs a company code with its expiry reminder text. It is the element
 * type of the reminder endpoint's list and has only plain getters and setters.
 */
package com.neusoft.gopaync.enterprise.data;

import java.io.Serializable;

/**
 * 到期提醒
 *
 */
public class CompanyRemind implements Serializable {

    private static final long serialVersionUID = 7394738345875908269L;

    private String companyCode;

    private String remind;

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }
}
