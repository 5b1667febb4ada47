/*
 * Serializable bean for the server-signed WeChat payment parameters: app id, merchant id, prepay
 * id, package, nonce, timestamp and signature, all strings. Jackson maps each field to the JSON
 * property of the same name. The exception is packageValue, which is read and written as package
 * because package is a reserved word in Java.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * 微信支付参数(服务端签名后的调起支付参数)
 */
public class CommPayWxInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 微信开放平台应用id
     */
    private String appid;

    /**
     * 商户号
     */
    private String partnerid;

    /**
     * 预支付交易会话id
     */
    private String prepayid;

    /**
     * 扩展字段，JSON中名为package
     */
    @JsonProperty("package")
    private String packageValue;

    /**
     * 随机字符串
     */
    private String noncestr;

    /**
     * 时间戳
     */
    private String timestamp;

    /**
     * 签名
     */
    private String sign;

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

    /**
     * Serialised as package: encoding this bean gives the JSON key package, not packageValue.
     */
    @JsonProperty("package")
    public String getPackageValue() {
        return packageValue;
    }

    /**
     * Decoding fills this from the JSON key package; a key named packageValue is not mapped to it.
     */
    @JsonProperty("package")
    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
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
