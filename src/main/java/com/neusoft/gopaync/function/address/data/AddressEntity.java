/*
 * Holds one delivery address: recipient, phone, city region, the address found by location, the
 * detailed address typed in, coordinates, and whether it is the default. It is a Serializable bean
 * with getters and setters and no checks.
 */
package com.neusoft.gopaync.function.address.data;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressEntity implements Serializable {

    private static final long serialVersionUID = 74424452778585966L;

    private String aid;	// 编号
    private String name;	// 收货人
    private String phone;	// 电话
    /**
     * The region is kept as a String identifier, not a number.
     */
    private String regionid;	// 所在城市
    private String lbsAddr;	// 定位地址
    private String address;	// 详细地址
    /**
     * Latitude and longitude are Strings, so they must be parsed before any distance or map
     * calculation, and an unset value is null rather than 0.
     */
    private String lat;	// 纬度
    private String lng;	// 经度
    /**
     * Defaults to false. Nothing in this class keeps the default flag unique across several
     * addresses.
     */
    private boolean def;	// 是否默认地址

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegionid() {
        return regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public String getLbsAddr() {
        return lbsAddr;
    }

    public void setLbsAddr(String lbsAddr) {
        this.lbsAddr = lbsAddr;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }
}
