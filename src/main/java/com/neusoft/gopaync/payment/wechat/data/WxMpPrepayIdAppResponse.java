/*
 * Bean carrying the parameters an app needs to start a WeChat APP payment; every field is a
 * String, including timestamp, and values are kept exactly as set.
 */
package com.neusoft.gopaync.payment.wechat.data;

import java.io.Serializable;

/**
 * 微信 APP 支付参数
 */
public class WxMpPrepayIdAppResponse implements Serializable {

    private static final long serialVersionUID = 7598727925665387311L;

    private String appid; // 应用ID
    private String partnerid; // 商户号
    private String prepayid; // 预支付交易会话ID
    /**
     * Named ext because package is a reserved word in Java and cannot be a field name; under
     * Jackson's default getter-based naming the property is written as ext, not package.
     */
    private String ext; // 扩展字段（package）
    private String noncestr; // 随机串
    private String timestamp; // 时间戳
    /**
     * Stored as given; no signing or verification happens in this class.
     */
    private String sign; // 签名

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
