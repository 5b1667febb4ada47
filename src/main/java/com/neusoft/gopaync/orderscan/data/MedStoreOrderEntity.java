/*
 * Serializable record of a pharmacy scan order. It holds the identifiers, the store and the
 * insured person, and the total fee split into pooled fund, account and self-paid parts. It also
 * holds the pickup and payment status, the payment method and date, and the list of drug line
 * items. It only stores values through plain accessors; nothing here checks that pubCost, payCost
 * and ownCost add up to totalFee.
 */
package com.neusoft.gopaync.orderscan.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 药店扫码订单实体
 */
public class MedStoreOrderEntity implements Serializable {

    private static final long serialVersionUID = -6907145164057095462L;

    private Long id; // 订单ID
    private String sn; // 平台流水号
    private String storeCode; // 药店编码
    private String orgName; // 药店名称
    private String personId; // 参保人ID
    private String personName; // 参保人姓名
    /**
     * The amounts are Double wrappers, so each can be null and carries binary floating-point
     * rounding. Summing 0.1 and 0.2, for example, does not give exactly 0.3.
     */
    private Double totalFee; // 总金额
    private Double pubCost; // 统筹基金支付金额
    private Double payCost; // 帐户支付金额
    private Double ownCost; // 自费金额
    /**
     * The two status fields are primitive ints, so an unset status reads as 0, which for medStatus
     * is the waiting-for-pickup value. An unset status cannot be told apart from a real 0.
     */
    private int medStatus; // 取药状态 0 待取药
    private int paymentStatus; // 支付状态
    private Long paymentMethod; // 支付方式ID
    private String paymentMethodName; // 支付方式名称
    private Date paymentDate; // 支付日期
    private String unifiedOrderId; // 统一下单ID
    private String mgwUploadOrderNo; // 医保上传订单号
    /**
     * The same list object is stored and returned, not a copy, so changes a caller makes to it are
     * visible through the entity; the list may also be null.
     */
    private List<MedStoreOrderItemEntity> items; // 药品明细

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Double getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(Double totalFee) {
        this.totalFee = totalFee;
    }

    public Double getPubCost() {
        return pubCost;
    }

    public void setPubCost(Double pubCost) {
        this.pubCost = pubCost;
    }

    public Double getPayCost() {
        return payCost;
    }

    public void setPayCost(Double payCost) {
        this.payCost = payCost;
    }

    public Double getOwnCost() {
        return ownCost;
    }

    public void setOwnCost(Double ownCost) {
        this.ownCost = ownCost;
    }

    public int getMedStatus() {
        return medStatus;
    }

    public void setMedStatus(int medStatus) {
        this.medStatus = medStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Long getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(Long paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getUnifiedOrderId() {
        return unifiedOrderId;
    }

    public void setUnifiedOrderId(String unifiedOrderId) {
        this.unifiedOrderId = unifiedOrderId;
    }

    public String getMgwUploadOrderNo() {
        return mgwUploadOrderNo;
    }

    public void setMgwUploadOrderNo(String mgwUploadOrderNo) {
        this.mgwUploadOrderNo = mgwUploadOrderNo;
    }

    public List<MedStoreOrderItemEntity> getItems() {
        return items;
    }

    public void setItems(List<MedStoreOrderItemEntity> items) {
        this.items = items;
    }

}
