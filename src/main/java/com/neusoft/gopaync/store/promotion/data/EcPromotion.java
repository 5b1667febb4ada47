/*
 * Bean for a drug promotion with title, introduction text and the address of its activity page,
 * all strings kept as set.
 */
package com.neusoft.gopaync.store.promotion.data;

import java.io.Serializable;

/**
 * 药品促销活动
 */
public class EcPromotion implements Serializable {

    private static final long serialVersionUID = 1346661989359068718L;

    private String title; // 标题
    private String introduction; // 说明
    /**
     * Stored as a string only; the class neither opens nor validates the address.
     */
    private String templateUrl; // 活动页面地址

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

}
