/*
 * Base type for a payment channel; getParamsAndPay starts one payment for an order.
 */
package com.neusoft.gopaync.payment.agent;

import com.neusoft.gopaync.function.payment.payment.data.OrderType;

public abstract class PayAgent {
    public abstract void getParamsAndPay(String orderId, OrderType orderType);
}
