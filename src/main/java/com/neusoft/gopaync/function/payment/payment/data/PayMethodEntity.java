/*
 * Carries only the numeric id of a payment method; the boxed Integer lets an unset id stay null
 * rather than 0.
 */
package com.neusoft.gopaync.function.payment.payment.data;

import java.io.Serializable;

/**
 * 支付方式
 */
public class PayMethodEntity implements Serializable {

    private static final long serialVersionUID = 480624896890707381L;

    private Integer id;	// 支付方式编号

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
