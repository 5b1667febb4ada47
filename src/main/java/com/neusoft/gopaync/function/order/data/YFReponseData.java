/*
 * Holds the delivery fee quoted for one store, pairing a store id with an amount, as a plain
 * Serializable bean with one getter and setter per field.
 */
package com.neusoft.gopaync.function.order.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 门店运费
 */
public class YFReponseData implements Serializable {

    private static final long serialVersionUID = 866427109117454563L;

    private String storeid;	// 门店编号
    /**
     * BigDecimal keeps the fee exact in decimal, without the rounding a double brings to money
     * amounts.
     */
    private BigDecimal yf;	// 运费

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public BigDecimal getYf() {
        return yf;
    }

    public void setYf(BigDecimal yf) {
        this.yf = yf;
    }
}
