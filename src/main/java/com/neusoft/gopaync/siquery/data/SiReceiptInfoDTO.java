/*
 * Bean for one medical-insurance receipt: header strings, a Date, a list of SiReceiptDetailDTO
 * items and five BigDecimal amounts. It only stores values, so totals are not summed from
 * detailList and no relation between totalCost, payCost and ownCost is checked.
 */
package com.neusoft.gopaync.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 医保小票
 */
public class SiReceiptInfoDTO implements Serializable {

    private static final long serialVersionUID = -7729883412270542229L;

    private String storeName; // 药店（医院）名称
    /**
     * The stored Date is returned without copying.
     */
    private Date time; // 时间
    private String customer; // 顾客
    private String personNo; // 个人编号
    private String no; // 单号
    /**
     * The list instance is stored and returned as-is, so changes through either reference show
     * here. Java serialization of this object fails with NotSerializableException unless the list
     * implementation is serializable, as ArrayList is; null is allowed and serializes as null.
     */
    private List<SiReceiptDetailDTO> detailList; // 明细
    /**
     * BigDecimal keeps amounts exact; compare with compareTo, because equals treats 10.0 and 10.00
     * as unequal.
     */
    private BigDecimal totalCost; // 总金额
    private BigDecimal payCost; // 帐户支付金额
    private BigDecimal ownCost; // 自费金额
    /**
     * Kept as a separate field from balanceAfter; the class derives neither one from the other or
     * from payCost.
     */
    private BigDecimal balanceBefore; // 支付前余额
    private BigDecimal balanceAfter; // 支付后余额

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

    public List<SiReceiptDetailDTO> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<SiReceiptDetailDTO> detailList) {
        this.detailList = detailList;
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
