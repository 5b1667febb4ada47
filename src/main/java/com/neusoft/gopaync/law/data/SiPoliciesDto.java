/*
 * Serializable summary of one policy document: ID, title and publish date, each stored as set.
 */
package com.neusoft.gopaync.law.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 政策法规
 */
public class SiPoliciesDto implements Serializable {

    private static final long serialVersionUID = 6890707648131396650L;

    private Long id; // ID
    private String title; // 标题
    /**
     * A mutable java.util.Date; the getter hands out this same instance, so changing it changes
     * the stored date.
     */
    private Date publishDate; // 发布日期

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

}
