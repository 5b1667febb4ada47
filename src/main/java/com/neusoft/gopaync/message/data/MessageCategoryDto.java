/*
 * Serializable data for one message within a category, kept in nullable wrapper and string fields
 * with plain accessors. The class does no validation, so type and enable may be null as well as
 * holding the documented values.
 */
package com.neusoft.gopaync.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 分类下的一条消息。type 0 文字，1 新闻，2 通知；
 * linkUrl 为网址时打开网页，否则为 APP 内页面代码，params 为该页面参数（JSON）
 */
public class MessageCategoryDto implements Serializable {

    private static final long serialVersionUID = 7976412956960638048L;

    /**
     * Any Integer can be stored here; nothing limits it to 0, 1 or 2.
     */
    private Integer type; // 消息类型
    private String title; // 标题
    private String content; // 内容
    private String imgUrl; // 图片
    /**
     * enable is a Boolean wrapper, so an unset value reads as null rather than false, and unboxing
     * it directly would throw NullPointerException.
     */
    private Boolean enable; // 是否可点击
    private String linkUrl; // 链接或页面代码
    /**
     * params stays raw JSON text; nothing in this class parses or checks it.
     */
    private String params; // 页面参数 JSON
    private Date sendDate; // 发送时间

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

}
