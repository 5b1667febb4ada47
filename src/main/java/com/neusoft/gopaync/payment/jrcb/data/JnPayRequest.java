/*
 * Serializable request for the bank's aggregated payment parameters, naming the order, its type
 * and the client IP address.
 */
package com.neusoft.gopaync.payment.jrcb.data;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 银行聚合支付参数请求
 */
public class JnPayRequest implements Serializable {

    private static final long serialVersionUID = 8289725438213462617L;

    private String orderId; // 订单ID
    private OrderType orderType; // 订单类型
    /**
     * ip is a plain string; nothing here checks its format.
     */
    private String ip; // 客户端IP

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

}
