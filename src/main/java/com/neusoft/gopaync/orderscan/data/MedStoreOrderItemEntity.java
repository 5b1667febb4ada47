/*
 * Serializable line item of a pharmacy scan order: drug name, quantity and amount, with plain
 * accessors.
 */
package com.neusoft.gopaync.orderscan.data;

import java.io.Serializable;

/**
 * 药店扫码订单药品明细
 */
public class MedStoreOrderItemEntity implements Serializable {

    private static final long serialVersionUID = -776448854689784673L;

    private String drugName; // 药品名称
    /**
     * num and price are primitive doubles, so unset values read as 0.0 rather than null, and
     * quantities may be fractional.
     */
    private double num; // 数量
    private double price; // 金额

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public double getNum() {
        return num;
    }

    public void setNum(double num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

}
