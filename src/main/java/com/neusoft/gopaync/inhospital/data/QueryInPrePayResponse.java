/*
 * Wraps the prepayment history list returned by getPayHistory. PrePayAdapter renders its PrePay
 * items, and the list is null until set.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;
import java.util.List;

public class QueryInPrePayResponse implements Serializable {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = -4636379522508023218L;
    private List<PrePay> listPrePayList;

    public List<PrePay> getListPrePayList() {
        return listPrePayList;
    }

    public void setListPrePayList(List<PrePay> listPrePayList) {
        this.listPrePayList = listPrePayList;
    }
}
