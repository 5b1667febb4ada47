/*
 * Serializable bean for one designated hospital as returned in the list from getOrgList, holding
 * its number, name, district, address and two sign flags.
 */
package com.neusoft.gopaync.designated.data;

import java.io.Serializable;

/**
 * Implements Serializable with a fixed serialVersionUID, so instances can be placed in an Intent
 * or Bundle and read back.
 */
public class ComMzPubHosEntity implements Serializable {
    /**
     * 指定医院
     */
    private static final long serialVersionUID = 4236700576096819184L;
    /**
     * Boxed Long, so it can be null when no id was set, unlike the two primitive flags.
     */
    private Long id;
    /**
     * The hospital number is the value MzPubApi.apply sends as its hosnum path segment.
     */
    private String hosNum;
    private String hosName;
    private String hosArea;
    private String hosAddress;
    /**
     * Both sign flags are primitive booleans and read false unless set.
     */
    private boolean zgsign;
    private boolean jmsign;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getHosNum() {
        return hosNum;
    }
    public void setHosNum(String hosNum) {
        this.hosNum = hosNum;
    }
    public String getHosName() {
        return hosName;
    }
    public void setHosName(String hosName) {
        this.hosName = hosName;
    }
    public String getHosArea() {
        return hosArea;
    }
    public void setHosArea(String hosArea) {
        this.hosArea = hosArea;
    }
    public String getHosAddress() {
        return hosAddress;
    }
    public void setHosAddress(String hosAddress) {
        this.hosAddress = hosAddress;
    }
    public boolean isZgsign() {
        return zgsign;
    }
    public void setZgsign(boolean zgsign) {
        this.zgsign = zgsign;
    }
    public boolean isJmsign() {
        return jmsign;
    }
    public void setJmsign(boolean jmsign) {
        this.jmsign = jmsign;
    }


}
