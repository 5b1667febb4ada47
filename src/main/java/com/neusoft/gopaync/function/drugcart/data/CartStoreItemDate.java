/*
 * One store's share of the cart on the checkout page: the store's ids and name, its products as
 * CartProductListItem, and its money figures. The figures are subtotal, amount due, promotion
 * discount, freight, coupon value, and whether a coupon may be used. CartViewData holds a list of
 * these, one per store.
 */
package com.neusoft.gopaync.function.drugcart.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车中的一个门店
 */
public class CartStoreItemDate implements Serializable {

    private static final long serialVersionUID = 257892059238256486L;

    private String storeid;	// 门店编号
    private String merchantid;	// 商家编号
    private String storename;	// 门店名称
    /**
     * This can be null when the response has no product list for the store.
     */
    private List<CartProductListItem> cartItemList;	// 商品
    /**
     * The money fields are BigDecimal and are null when absent; nothing here works them out from
     * the product list.
     */
    private BigDecimal subtotal;	// 小计
    private BigDecimal payment;	// 应付
    private BigDecimal promotionDiscount;	// 促销优惠
    /**
     * Freight is kept as a String, unlike the other amounts, so a caller has to parse it before
     * doing any arithmetic.
     */
    private String yf;	// 运费
    /**
     * This is a primitive int, so it reads 0 when the response gives no value.
     */
    private int couponValue;	// 所用优惠券面额
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Test it for null before
     * unboxing it.
     */
    private Boolean isCouponAllowed;	// 是否可用优惠券

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public List<CartProductListItem> getCartItemList() {
        return cartItemList;
    }

    public void setCartItemList(List<CartProductListItem> cartItemList) {
        this.cartItemList = cartItemList;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public String getYf() {
        return yf;
    }

    public void setYf(String yf) {
        this.yf = yf;
    }

    public int getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(int couponValue) {
        this.couponValue = couponValue;
    }

    public Boolean getIsCouponAllowed() {
        return isCouponAllowed;
    }

    public void setIsCouponAllowed(Boolean isCouponAllowed) {
        this.isCouponAllowed = isCouponAllowed;
    }
}
