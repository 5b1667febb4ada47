/*
 * Serializable pair of flags describing which ways a pharmacy accepts payment, with plain
 * accessors.
 */
package com.neusoft.gopaync.orderscan.data;

import java.io.Serializable;

/**
 * 药店支付方式信息
 */
public class StoreDto implements Serializable {

    private static final long serialVersionUID = -2765670983550582840L;

    /**
     * Both flags are primitive booleans, so an unset flag reads as false rather than null.
     */
    private boolean siPay; // 是否支持医保支付
    private boolean onlyOwnPaySupported; // 是否仅支持自费

    public boolean isSiPay() {
        return siPay;
    }

    public void setSiPay(boolean siPay) {
        this.siPay = siPay;
    }

    public boolean isOnlyOwnPaySupported() {
        return onlyOwnPaySupported;
    }

    public void setOnlyOwnPaySupported(boolean onlyOwnPaySupported) {
        this.onlyOwnPaySupported = onlyOwnPaySupported;
    }

}
