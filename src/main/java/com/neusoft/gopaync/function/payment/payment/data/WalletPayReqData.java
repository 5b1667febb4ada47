/*
 * Collects what one medical-insurance wallet payment request carries: the order and its type, the
 * insurance upload number, phone number and SMS code, the payment password and a ValidRequest for
 * signing verification. It is a plain Serializable bean with one getter and setter per field and
 * no checks, so any field may be left null.
 */
package com.neusoft.gopaync.function.payment.payment.data;

import com.neusoft.gopaync.ecard.data.ValidRequest;
import java.io.Serializable;

/**
 * 医保支付请求
 */
public class WalletPayReqData implements Serializable {

    private static final long serialVersionUID = 803604252654906480L;

    /**
     * OrderType is resolved from this same package, since it is not imported.
     */
    private OrderType orderType;	// 订单类型
    private String orderId;	// 订单编号
    private String mgwUploadOrderNo;	// 医保上传单号
    private String phone;	// 手机号
    private String smsCode;	// 短信验证码
    /**
     * The value is kept exactly as the caller sets it; nothing in this class encrypts it.
     */
    private String password;	// 支付密码（RSA加密）
    private ValidRequest validRequest;	// 签约验证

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

    public String getMgwUploadOrderNo() {
        return mgwUploadOrderNo;
    }

    public void setMgwUploadOrderNo(String mgwUploadOrderNo) {
        this.mgwUploadOrderNo = mgwUploadOrderNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ValidRequest getValidRequest() {
        return validRequest;
    }

    public void setValidRequest(ValidRequest validRequest) {
        this.validRequest = validRequest;
    }
}
