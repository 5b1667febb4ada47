/*
 * Response to a scanned code query: the code's type, the order details, the order type and the
 * default payment method, each with a getter and setter. Because it is Serializable, it can be
 * placed in Intent extras.
 */
package com.neusoft.gopaync.orderscan.data;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;

import java.io.Serializable;

public class QrResult implements Serializable {

    private static final long serialVersionUID = -5192511752602177930L;
    //二维码类型
    private QrCodeType qrCodeType;
    //订单详情
    private MedStoreOrderEntity medStoreOrderEntity;
    //订单类型
    private OrderType orderType;

    //默认支付方式
    private int defaultPaymentMethod;
    public QrCodeType getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(QrCodeType qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public int getDefaultPaymentMethod() {
        return defaultPaymentMethod;
    }

    public void setDefaultPaymentMethod(int defaultPaymentMethod) {
        this.defaultPaymentMethod = defaultPaymentMethod;
    }

    public MedStoreOrderEntity getMedStoreOrderEntity() {
        return medStoreOrderEntity;
    }

    public void setMedStoreOrderEntity(MedStoreOrderEntity medStoreOrderEntity) {
        this.medStoreOrderEntity = medStoreOrderEntity;
    }
}
