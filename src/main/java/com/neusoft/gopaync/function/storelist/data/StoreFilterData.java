/*
 * Holds the search criteria for the pharmacy list: a keyword, latitude and longitude kept as
 * strings, a radius in metres and the yb flag.
 */
package com.neusoft.gopaync.function.storelist.data;

import java.io.Serializable;

/**
 * 药店筛选条件
 */
public class StoreFilterData implements Serializable {

    private static final long serialVersionUID = 339179855214129999L;

    private String name;	// 关键字
    private String lat;	// 纬度
    private String lng;	// 经度
    /**
     * Both ints default to 0, so a new filter has no distance limit and yb is not 1, the value
     * that restricts the list to designated stores.
     */
    private int radius;	// 距离范围（米），0为不限
    private int yb;	// 1-只看医保定点

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getYb() {
        return yb;
    }

    public void setYb(int yb) {
        this.yb = yb;
    }
}
