/*
 * Serializable result of resolving a payment QR code: the order type and the order number it
 * points to, with plain accessors.
 */
package com.neusoft.gopaync.orderscan.data;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 付款码（二维码）对应的订单：订单类型与订单号
 */
public class QrOrderResult implements Serializable {

    private static final long serialVersionUID = -1872082665712176084L;

    /**
     * Both fields are null until set.
     */
    private OrderType orderType; // 订单类型
    private String orderNo; // 订单号

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

}
