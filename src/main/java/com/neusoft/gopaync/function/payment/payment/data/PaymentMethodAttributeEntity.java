/*
 * Serializable bean linking an attribute string to a city id, a siypeCode and a paymethodid, with
 * its own id and an orders value. Each accessor only reads or replaces one field.
 */
package com.neusoft.gopaync.function.payment.payment.data;

import java.io.Serializable;

public class PaymentMethodAttributeEntity implements Serializable{



    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6928030527364015835L;
    /**
     * A Long wrapper, so id stays null until set, unlike the int fields, which default to 0.
     */
    private Long id;
    private int cityId;
    private String siypeCode;
    private int paymethodid;
    private String attribute;
    /**
     * Only stored here; no list is sorted by it in this class.
     */
    private int orders;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getSiypeCode() {
        return siypeCode;
    }

    public void setSiypeCode(String siypeCode) {
        this.siypeCode = siypeCode;
    }

    public int getPaymethodid() {
        return paymethodid;
    }

    public void setPaymethodid(int paymethodid) {
        this.paymethodid = paymethodid;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
