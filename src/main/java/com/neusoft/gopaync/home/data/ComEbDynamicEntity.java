/*
 * Represents one social-insurance news item: its id, title, summary, image and link URLs, read
 * count and last update time. It is a plain Serializable bean with one getter and setter per field
 * and no checks.
 */
package com.neusoft.gopaync.home.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 社保动态
 */
public class ComEbDynamicEntity implements Serializable {

    private static final long serialVersionUID = 1089776750697637775L;

    private Long id;	// 编号
    private String title;	// 标题
    private String content;	// 摘要
    private String imgUrl;	// 图片
    private String linkUrl;	// 链接
    /**
     * A primitive int, so a count that was never set reads as 0 rather than null.
     */
    private int readNum;	// 阅读数
    /**
     * The Date object is stored and returned as is, so changing it outside also changes this
     * entity.
     */
    private Date modifyDate;	// 更新时间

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
