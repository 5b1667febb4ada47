/*
 * One row of a receipt list that holds both the receipt header fields of SiReceiptInfoDTO and the
 * per-item fields of SiReceiptDetailDTO, with type telling which kind of row it is. Nothing ties
 * the fields to the type: any field may be set on any row, and unset ones stay null.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医保小票列表的一行：type 决定行的样式（头图、标题、明细、合计）
 */
public class SiOrderData implements Serializable {

    private static final long serialVersionUID = 4862331405374978759L;

    /** 行类型；序号即列表的 view type */
    public enum TYPE {
        /**
         * ordinal() follows declaration order: HEAD_IMG 0, HEAD_TITLE 1, CONTENT 2, FOOT_TITLE 3,
         * so inserting or reordering constants shifts these numbers. Java serializes enum
         * constants by name, so renaming one breaks reading back stored rows, while reordering
         * does not.
         */
        HEAD_IMG, HEAD_TITLE, CONTENT, FOOT_TITLE
    }

    /**
     * May be null if never set, and calling ordinal() on it then throws NullPointerException.
     */
    private TYPE type; // 行类型
    private String storeName; // 药店（医院）名称
    /**
     * getTime returns the stored Date itself, not a copy.
     */
    private Date time; // 时间
    private String customer; // 顾客
    private String personNo; // 个人编号
    private String no; // 单号
    private String itemName; // 项目名称
    /**
     * BigDecimal keeps exact decimal amounts; compare them with compareTo, since equals also
     * checks scale and treats 2.0 and 2.00 as different.
     */
    private BigDecimal itemNum; // 数量
    private BigDecimal itemSum; // 金额
    private BigDecimal totalCost; // 总金额
    private BigDecimal payCost; // 帐户支付金额
    private BigDecimal ownCost; // 自费金额
    private BigDecimal balanceBefore; // 支付前余额
    private BigDecimal balanceAfter; // 支付后余额

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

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

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public BigDecimal getPayCost() {
        return payCost;
    }

    public void setPayCost(BigDecimal payCost) {
        this.payCost = payCost;
    }

    public BigDecimal getOwnCost() {
        return ownCost;
    }

    public void setOwnCost(BigDecimal ownCost) {
        this.ownCost = ownCost;
    }

    public BigDecimal getBalanceBefore() {
        return balanceBefore;
    }

    public void setBalanceBefore(BigDecimal balanceBefore) {
        this.balanceBefore = balanceBefore;
    }

    public BigDecimal getBalanceAfter() {
        return balanceAfter;
    }

    public void setBalanceAfter(BigDecimal balanceAfter) {
        this.balanceAfter = balanceAfter;
    }

}
