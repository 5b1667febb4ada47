/*
 * Request bean for a UnionPay card payment whose fields the caller fills and reads back through
 * plain getters and setters. Nothing here validates, trims or cross-checks the values. The
 * card-holder fields and bankCardId sit side by side, so which group is set decides the kind of
 * payment, and the other group stays null.
 */
package com.neusoft.gopaync.payment.unionpay.data;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 银联银行卡支付请求：首次绑卡支付与已绑卡（token）支付共用
 */
public class BankCardData implements Serializable {

    /**
     * Fixed stream id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 8438801622418779417L;

    private OrderType orderType; // 订单类型
    private String orderId; // 订单ID
    private String accountNo; // 银行卡号
    private String name; // 持卡人姓名
    private String idCardNo; // 身份证号
    private String frontUrl; // 前台通知地址
    private String sms; // 短信验证码
    /**
     * Boxed Long, so it can be null when no bound card is given; unboxing a null value into a long
     * throws NullPointerException.
     */
    private Long bankCardId; // 已绑定银行卡ID
    private String deviceId; // 设备标识
    private String ip; // 客户端IP

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getFrontUrl() {
        return frontUrl;
    }

    public void setFrontUrl(String frontUrl) {
        this.frontUrl = frontUrl;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public Long getBankCardId() {
        return bankCardId;
    }

    public void setBankCardId(Long bankCardId) {
        this.bankCardId = bankCardId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

}
