/*
 * Pairs a store id with the coupon code chosen for it. It is a Serializable bean whose only
 * constructor takes both values.
 */
package com.neusoft.gopaync.function.coupon.data;

import java.io.Serializable;

/**
 * 门店与所用优惠券
 */
public class StoreCouponRelation implements Serializable {

    private static final long serialVersionUID = 567453788605823755L;

    private Long storeid;	// 门店编号
    private String code;	// 券码

    /**
     * There is no no-argument constructor, so both values are given up front; either may still be
     * null.
     */
    public StoreCouponRelation(Long storeid, String code) {
        this.storeid = storeid;
        this.code = code;
    }

    public Long getStoreid() {
        return storeid;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
