/*
 * Holds three counts of the user's coupons, split by state: unused, expired and used. It is a
 * Serializable bean with plain int getters and setters.
 */
package com.neusoft.gopaync.function.coupon.data;

import java.io.Serializable;

/**
 * 各状态优惠券数量
 */
public class StatusRecordNum implements Serializable {

    private static final long serialVersionUID = 682013484359577054L;

    /**
     * The ints start at 0, so an object whose counts were never set reads as having no coupons.
     */
    private int unUsed;	// 未使用
    private int expired;	// 已过期
    private int used;	// 已使用

    public int getUnUsed() {
        return unUsed;
    }

    public void setUnUsed(int unUsed) {
        this.unUsed = unUsed;
    }

    public int getExpired() {
        return expired;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
