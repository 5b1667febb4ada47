/*
 * Serializable map search result holding city, name, detailed address and coordinates. The
 * constructor sets every field and there are no setters, so describing another place needs a new
 * object.
 */
package com.neusoft.gopaync.address.data;

import java.io.Serializable;

/**
 * 地图检索到的地点：所在城市、名称、详细地址与坐标（经度、纬度为字符串）
 */
public class Address implements Serializable {

    private static final long serialVersionUID = 3381795125304129611L;

    private String city;    // 城市
    private String name;    // 地点名称
    private String detail;  // 详细地址
    private String lng;     // 经度
    private String lat;     // 纬度

    /**
     * The argument order is city, name, detail, longitude, latitude. Because all five are plain
     * strings, swapping the last two compiles and runs but puts the point elsewhere.
     */
    public Address(String city, String name, String detail, String lng, String lat) {
        this.city = city;
        this.name = name;
        this.detail = detail;
        this.lng = lng;
        this.lat = lat;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
