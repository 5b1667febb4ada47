/*
 * Serializable request body for sending feedback: a city id, the sender's contact, the feedback
 * text and a version and device string, each stored exactly as the setter receives it. There are
 * no checks. The city id is a Long, so an unset city reads null rather than 0.
 */
package com.neusoft.gopaync.aboutus.data;

import java.io.Serializable;

/**
 * 意见反馈请求
 */
public class FeebackRequestData implements Serializable {

    private static final long serialVersionUID = 91046667784236139L;

    private Long cityid; // 城市ID
    private String phone; // 联系方式
    private String content; // 反馈内容
    private String version; // 版本与设备信息

    public Long getCityid() {
        return cityid;
    }

    public void setCityid(Long cityid) {
        this.cityid = cityid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
