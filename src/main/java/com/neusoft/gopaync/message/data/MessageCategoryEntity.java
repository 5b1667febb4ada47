/*
 * Serializable summary row for a message category: its id, name, icon, and a preview of the latest
 * message's content and time. It is exposed through plain getters and setters with no logic.
 */
package com.neusoft.gopaync.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息分类：分类列表的一行，打开后按 categoryId 查询该分类的消息
 */
public class MessageCategoryEntity implements Serializable {

    private static final long serialVersionUID = 3953534150356888952L;

    /**
     * categoryId is a Long and may be null until set; unboxing it to long without a check would
     * throw NullPointerException.
     */
    private Long categoryId; // 分类ID
    private String categoryName; // 分类名称
    private String imgUrl; // 分类图标
    private String content; // 最新一条消息内容
    private Date sendDate; // 最新一条消息时间

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

}
