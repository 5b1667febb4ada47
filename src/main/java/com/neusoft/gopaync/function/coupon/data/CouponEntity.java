/*
 * Holds one coupon's data as plain mutable fields, each with a getter and setter. The class does
 * no validation, computation or date checks of its own. Whatever sets the fields decides whether
 * the values agree, for example whether beginDate comes before endDate, or whether parValue and
 * minimumAmount are positive.
 */
package com.neusoft.gopaync.function.coupon.data;

import java.math.BigDecimal;
import java.util.Date;

/**
 *
 * 优惠券实体
 *
 */
public class CouponEntity {

    private Long id;// 优惠卷 id

    private Date createdate;// 优惠卷日期

    private Date modifydate;

    private String name;// 优惠卷名称

    private BigDecimal parValue;// 优惠卷金额

    private BigDecimal minimumAmount;// 最低消费金额

    private Date beginDate;// 开始时间

    private Date endDate;// 结束时间

    /**
     * Starts at 0 when never set, since it is a primitive int; nothing in this class gives the
     * value a meaning or a range.
     */
    private int limits;

    private String introduction;// 活动介绍

    /**
     * enabled and over are primitive booleans, so an entity built without their setters reads
     * false for both. They are stored independently of each other and of the dates.
     */
    private boolean enabled;// 能否使用

    private boolean over; // 是否到期

    private String prefix;

    /**
     * merchantId and cityId are boxed Longs and stay null until set, unlike the primitive int and
     * boolean fields, which default to 0 and false.
     */
    private Long merchantId;// 商家Id

    private Long cityId;// 卡券所在城市Id

    /**
     * 状态
     */
    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The Date getters return the stored reference itself, so a caller that mutates a returned
     * Date also changes this entity. This holds for createdate, modifydate, beginDate and endDate.
     */
    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public Date getModifydate() {
        return modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getParValue() {
        return parValue;
    }

    public void setParValue(BigDecimal parValue) {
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

    public int getLimits() {
        return limits;
    }

    public void setLimits(int limits) {
        this.limits = limits;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
