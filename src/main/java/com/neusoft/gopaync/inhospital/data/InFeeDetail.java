/*
 * Serializable row of an inpatient fee detail list, holding item name, specification, quantity,
 * unit price and total as plain strings that the getters and setters pass through unchanged.
 */
package com.neusoft.gopaync.inhospital.data;

import java.io.Serializable;

/**
 * 住院费用明细
 */
public class InFeeDetail implements Serializable {

    private static final long serialVersionUID = -6120373630236679771L;

    private String itemName; // 项目名称
    private String space; // 规格
    /**
     * Quantity, price and total are text, so any arithmetic needs parsing first; nothing here
     * checks that the total equals quantity times price.
     */
    private String qty; // 数量
    private String price; // 单价
    private String totCost; // 金额

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotCost() {
        return totCost;
    }

    public void setTotCost(String totCost) {
        this.totCost = totCost;
    }

}
