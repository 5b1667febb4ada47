/*
 * Data for the checkout page: the cart split into CartStoreItemDate stores, the overall total, and
 * the coupons split into a usable list and an unusable list.
 */
package com.neusoft.gopaync.function.drugcart.data;

import com.neusoft.gopaync.function.coupon.data.CouponCodeEntity;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 结算页数据
 */
public class CartViewData implements Serializable {

    private static final long serialVersionUID = 356405903820528331L;

    private List<CartStoreItemDate> cartStoreList;	// 各门店
    /**
     * A BigDecimal sent by the server; this class does not add up the store amounts itself.
     */
    private BigDecimal total;	// 合计
    /**
     * Both coupon lists hold CouponCodeEntity. Whether a coupon can be used is shown by which list
     * it is in, not by a field.
     */
    private List<CouponCodeEntity> couponCodeList;	// 可用优惠券
    private List<CouponCodeEntity> unCouponCodeList;	// 不可用优惠券

    public List<CartStoreItemDate> getCartStoreList() {
        return cartStoreList;
    }

    public void setCartStoreList(List<CartStoreItemDate> cartStoreList) {
        this.cartStoreList = cartStoreList;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public List<CouponCodeEntity> getCouponCodeList() {
        return couponCodeList;
    }

    public void setCouponCodeList(List<CouponCodeEntity> couponCodeList) {
        this.couponCodeList = couponCodeList;
    }

    public List<CouponCodeEntity> getUnCouponCodeList() {
        return unCouponCodeList;
    }

    public void setUnCouponCodeList(List<CouponCodeEntity> unCouponCodeList) {
        this.unCouponCodeList = unCouponCodeList;
    }
}
