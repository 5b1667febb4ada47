/*
 * Serializable list item for one message, holding its id, title, content and send time.
 * MessageListAdapter shows the last three and passes the whole object to the detail screen as an
 * intent extra.
 */
package com.neusoft.gopaync.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息列表中的一条消息；详情按 id 查询
 */
public class MessageDto implements Serializable {

    private static final long serialVersionUID = 2009951776492342013L;

    private Long id; // 消息ID
    private String title; // 标题
    private String content; // 内容
    /**
     * createDate may be null; MessageListAdapter then shows an empty date instead of formatting
     * one.
     */
    private Date createDate; // 发送时间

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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
