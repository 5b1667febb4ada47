/*
 * Serializable line of an outpatient prescription: item name, quantity and total cost, with plain
 * accessors.
 */
package com.neusoft.gopaync.paycost.clinic.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 门诊处方明细
 */
public class HisRecipeDetailEntity implements Serializable {

    private static final long serialVersionUID = -278890086618821674L;

    private String itemName; // 项目名称
    /**
     * Quantity and cost are BigDecimal, so decimal amounts stay exact, but either may be null
     * until set.
     */
    private BigDecimal qty; // 数量
    private BigDecimal totCost; // 金额

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getTotCost() {
        return totCost;
    }

    public void setTotCost(BigDecimal totCost) {
        this.totCost = totCost;
    }

}
