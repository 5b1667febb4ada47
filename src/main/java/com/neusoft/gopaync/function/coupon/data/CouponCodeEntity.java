/*
 * Holds one coupon code as shown to the user: the code, coupon name, face value, minimum spend,
 * validity period, issuing merchant, and a selected flag. It is a Serializable bean with plain
 * getters and setters and no checks on dates or amounts.
 */
package com.neusoft.gopaync.function.coupon.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 优惠券码
 */
public class CouponCodeEntity implements Serializable {

    private static final long serialVersionUID = 993282820461393882L;

    private String code;	// 券码
    private String couponName;	// 优惠券名称
    /**
     * The face value is an int while the minimum spend is a BigDecimal. To compare them, convert
     * first; for example, a value of 10 against a minimum of 100.00 becomes BigDecimal.valueOf(10)
     * compared with 100.00.
     */
    private int parValue;	// 面额
    private BigDecimal minimumAmount;	// 最低消费金额
    /**
     * Date objects can be changed. The getters return the stored instances, so changing a returned
     * date changes this coupon.
     */
    private Date beginDate;	// 开始时间
    private Date endDate;	// 结束时间
    /**
     * A boxed Long, so an unset merchant is null and unboxing it would throw.
     */
    private Long merchantid;	// 商家编号
    private String merchantName;	// 商家名称
    /**
     * A primitive flag that starts false; it travels with the entity when the entity is
     * serialized.
     */
    private boolean selected;	// 是否选中

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getParValue() {
        return parValue;
    }

    public void setParValue(int parValue) {
        this.parValue = parValue;
    }

    public BigDecimal getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(BigDecimal minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(Long merchantid) {
        this.merchantid = merchantid;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
