/*
 * Holds one favorite record as a mutable bean: seven String identifiers (colid, member, merchant,
 * product, order, region, city) and the Date cti, each exposed through a plain getter and setter
 * with no validation. FavoriteOperator passes an instance as the request body of its favorite
 * delete call.
 */
package com.neusoft.gopaync.function.favorite.info;

import java.util.Date;

public class FavoriteInfo {
    private String colid;
    private String memberid;
    private String merchantid;
    private String productid;
    private String orderid;
    private String regionid;
    private String cityid;
    /**
     * The setter stores and the getter returns the same Date object, so changing that Date
     * afterwards changes what this bean holds.
     */
    private Date cti;

    public String getColid() {
        return colid;
    }

    public void setColid(String colid) {
        this.colid = colid;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getRegionid() {
        return regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public Date getCti() {
        return cti;
    }

    public void setCti(Date cti) {
        this.cti = cti;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
