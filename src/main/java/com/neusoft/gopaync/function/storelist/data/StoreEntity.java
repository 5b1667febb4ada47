/*
 * Describes one pharmacy in a store list: id, short name, address, phone, distance, delivery time,
 * type and area, opening hours, and three flags for provincial, city and chronic-disease
 * designation. Every field has a plain getter and setter with no checks, and the bean is
 * Serializable as a whole.
 */
package com.neusoft.gopaync.function.storelist.data;

import java.io.Serializable;

/**
 * 药店
 */
public class StoreEntity implements Serializable {

    private static final long serialVersionUID = 1042688784781785917L;

    private Long id;	// 编号
    private String shortname;	// 简称
    private String address;	// 地址
    private String tel;	// 电话
    /**
     * Distance is a String, so it must be parsed before any numeric comparison or sorting, and it
     * may be null.
     */
    private String distance;	// 距离（米）
    private String deliverytime;	// 送达时间
    private String deliverytype;	// 配送方式
    private String deliveryarea;	// 配送范围
    private String workingTime;	// 营业时间
    /**
     * These primitive booleans default to false, so a store whose flag was never set counts as not
     * designated.
     */
    private boolean isprovsi;	// 省医保定点
    private boolean iscitysi;	// 市医保定点
    private boolean ischronic;	// 慢病定点

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public void setDeliverytime(String deliverytime) {
        this.deliverytime = deliverytime;
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public void setDeliverytype(String deliverytype) {
        this.deliverytype = deliverytype;
    }

    public String getDeliveryarea() {
        return deliveryarea;
    }

    public void setDeliveryarea(String deliveryarea) {
        this.deliveryarea = deliveryarea;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }

    /**
     * The getter is is plus the field name, so bean introspection derives the property name
     * isprovsi from it, matching the field; the same holds for the other two flags.
     */
    public boolean isIsprovsi() {
        return isprovsi;
    }

    public void setIsprovsi(boolean isprovsi) {
        this.isprovsi = isprovsi;
    }

    public boolean isIscitysi() {
        return iscitysi;
    }

    public void setIscitysi(boolean iscitysi) {
        this.iscitysi = iscitysi;
    }

    public boolean isIschronic() {
        return ischronic;
    }

    public void setIschronic(boolean ischronic) {
        this.ischronic = ischronic;
    }
}
