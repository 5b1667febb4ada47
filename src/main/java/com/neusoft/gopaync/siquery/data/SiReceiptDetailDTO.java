/*
 * Bean for one receipt item: name, quantity and amount, with the two numbers as BigDecimal;
 * itemSum is stored as given and is not computed from itemNum here.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 医保小票明细
 */
public class SiReceiptDetailDTO implements Serializable {

    private static final long serialVersionUID = 160401233943737929L;

    private String itemName; // 项目名称
    /**
     * May hold a fractional quantity, since BigDecimal is not limited to whole numbers.
     */
    private BigDecimal itemNum; // 数量
    private BigDecimal itemSum; // 金额

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public BigDecimal getItemNum() {
        return itemNum;
    }

    public void setItemNum(BigDecimal itemNum) {
        this.itemNum = itemNum;
    }

    public BigDecimal getItemSum() {
        return itemSum;
    }

    public void setItemSum(BigDecimal itemSum) {
        this.itemSum = itemSum;
    }

}
