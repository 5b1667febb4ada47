/*
 * Serializable holder for one message's title, content and send time, with plain getters and
 * setters and no id of its own.
 */
package com.neusoft.gopaync.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息详情
 */
public class ComMessageEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -2572024171614735723L;

    private String title; // 标题
    private String content; // 内容
    private Date createDate; // 发送时间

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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
