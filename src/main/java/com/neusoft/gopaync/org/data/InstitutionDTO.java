/*
 * Serializable entry for a nearby hospital or pharmacy: business id, name, type, phone, address,
 * distance and coordinates. It has plain accessors and no logic.
 */
package com.neusoft.gopaync.org.data;

import java.io.Serializable;
import java.util.List;

/**
 * 周边机构（医院、药店）
 */
public class InstitutionDTO implements Serializable {

    private static final long serialVersionUID = -3332801023218371614L;

    private String bizid; // 业务ID（医院ID或药店ID）
    private String title; // 名称
    private String orgtype; // 机构类型
    private String tel; // 电话
    private String address; // 地址
    /**
     * distance is held as text, so it must be parsed before it can be compared or sorted
     * numerically.
     */
    private String distance; // 距离
    /**
     * The two-element order is not enforced here: the list can be null or any length, and its
     * values are strings that need parsing. The same list object is stored and returned.
     */
    private List<String> location; // 坐标 [经度, 纬度]

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrgtype() {
        return orgtype;
    }

    public void setOrgtype(String orgtype) {
        this.orgtype = orgtype;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public List<String> getLocation() {
        return location;
    }

    public void setLocation(List<String> location) {
        this.location = location;
    }

}
