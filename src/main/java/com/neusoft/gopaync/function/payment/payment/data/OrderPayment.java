/*
 * Holds one order's payment record as a mutable bean that can be serialized. Each instance field
 * has a public getter and setter that only read or replace that field, with no checks, conversions
 * or derived values. Person, card, hospital, serial-number, amount, balance and status data sit
 * side by side in one instance. Whatever fills an instance decides which fields are set and keeps
 * them consistent with each other. Because the class implements Serializable, a whole instance can
 * travel through Java serialization, for example as an Intent extra, and be rebuilt on the other
 * side.
 */
package com.neusoft.gopaync.function.payment.payment.data;

import java.io.Serializable;

public class OrderPayment implements Serializable{

    /**
     * A fixed stream identifier for Java serialization. Changing it makes instances serialized
     * under the current value fail to deserialize with InvalidClassException. Adding or removing
     * fields while it stays the same keeps old streams readable.
     */
    private static final long serialVersionUID = 5204895197999472340L;
    /**
     * Like every String field here, it starts as null, and no setter checks its length, format or
     * emptiness.
     */
    private String siPersonCode;
    private String orderNo;//订单流水号
    private String siPersonID;//身份证号码
    private String siPersonSex;//性别
    /**
     * Held as plain text rather than a date type, so the class enforces no date format, and any
     * parsing is left to callers.
     */
    private String siPersonBirth;//出生日期
    private String siCardCode;//卡号
    private String siMedicalCard;//医保卡号
    private String siType;//医保类型
    private String siPersonName;//服务对象姓名
    /**
     * Stored apart from orderNo, so one record can refer to a second order number, but nothing in
     * the class links or compares the two.
     */
    private String preOrderNo;//原订单号
    /**
     * Return code and message share one opaque String, and the class never splits them.
     */
    private String medicareReturn;//医保交易请求返回码和信息
    private String phone;//手机号
    private String shopName;//医院名称
    private String siOrgCode;//医院代码
    /**
     * The sender and receiver serial numbers are two separate strings that are never generated,
     * matched or compared here.
     */
    private String senderSerialNo;
    private String receiverSerialNo;
    private String bisCode;
    private String clientName;
    /**
     * Amounts use the Float wrapper, so an unset amount reads as null, and unboxing it into a
     * float throws NullPointerException. Values are binary floating point with about seven
     * significant digits, so 0.1f is held as roughly 0.100000001.
     */
    private Float totalAmt;//总金额
    /**
     * No setter derives totalAmt from ownPayAmt and pubPayAmt, so any sum rule between the three
     * is up to whoever fills the bean.
     */
    private Float ownPayAmt;//个人交易
    private Float pubPayAmt;//统筹交易
    /**
     * Kept as text like the birth date, with no format or time zone applied by this class.
     */
    private String siPayTime;//医保交易时间
    /**
     * The balances before and after are independent fields; neither is computed from the other or
     * from ownPayAmt.
     */
    private Float prePayBalance;//个人预划时金额余额
    private Float postPayBalance;//个人划账后金额余额
    private Float siPayAmt;
    /**
     * payKind, ownPayWay and orderStatus are free strings with no enum or check limiting their
     * values.
     */
    private String payKind;
    private String bankCardCode;//银行卡号
    private String ownPayWay;
    private String posSeqNo;//POS终端交易流水
    private String orderStatus;


    /**
     * The accessors follow JavaBean get/set naming, so tools that map properties by that
     * convention can reach each field by name.
     */
    public String getSiOrgCode() {
        return siOrgCode;
    }

    public void setSiOrgCode(String siOrgCode) {
        this.siOrgCode = siOrgCode;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSiPersonCode() {
        return siPersonCode;
    }

    public void setSiPersonCode(String siPersonCode) {
        this.siPersonCode = siPersonCode;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Returns the stored wrapper as it is, null included, without defaulting to zero.
     */
    public Float getTotalAmt() {
        return totalAmt;
    }

    public void setTotalAmt(Float totalAmt) {
        this.totalAmt = totalAmt;
    }

    public Float getSiPayAmt() {
        return siPayAmt;
    }

    public void setSiPayAmt(Float siPayAmt) {
        this.siPayAmt = siPayAmt;
    }
    public Float getOwnPayAmt() {
        return ownPayAmt;
    }

    public void setOwnPayAmt(Float ownPayAmt) {
        this.ownPayAmt = ownPayAmt;
    }

    public Float getPubPayAmt() {
        return pubPayAmt;
    }

    public void setPubPayAmt(Float pubPayAmt) {
        this.pubPayAmt = pubPayAmt;
    }

    public String getSiPayTime() {
        return siPayTime;
    }

    public void setSiPayTime(String siPayTime) {
        this.siPayTime = siPayTime;
    }

    public Float getPrePayBalance() {
        return prePayBalance;
    }

    public void setPrePayBalance(Float prePayBalance) {
        this.prePayBalance = prePayBalance;
    }

    public Float getPostPayBalance() {
        return postPayBalance;
    }

    public void setPostPayBalance(Float postPayBalance) {
        this.postPayBalance = postPayBalance;
    }

    public String getPayKind() {
        return payKind;
    }

    public void setPayKind(String payKind) {
        this.payKind = payKind;
    }

    public String getOwnPayWay() {
        return ownPayWay;
    }

    public void setOwnPayWay(String ownPayWay) {
        this.ownPayWay = ownPayWay;
    }

    public String getPosSeqNo() {
        return posSeqNo;
    }

    public void setPosSeqNo(String posSeqNo) {
        this.posSeqNo = posSeqNo;
    }
    public String getBankCardCode() {
        return bankCardCode;
    }

    public void setBankCardCode(String bankCardCode) {
        this.bankCardCode = bankCardCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getSiPersonID() {
        return siPersonID;
    }

    public void setSiPersonID(String siPersonID) {
        this.siPersonID = siPersonID;
    }

    public String getSiPersonSex() {
        return siPersonSex;
    }

    public void setSiPersonSex(String siPersonSex) {
        this.siPersonSex = siPersonSex;
    }

    public String getSiPersonBirth() {
        return siPersonBirth;
    }

    public void setSiPersonBirth(String siPersonBirth) {
        this.siPersonBirth = siPersonBirth;
    }

    public String getSiCardCode() {
        return siCardCode;
    }

    public void setSiCardCode(String siCardCode) {
        this.siCardCode = siCardCode;
    }

    public String getSiMedicalCard() {
        return siMedicalCard;
    }

    public void setSiMedicalCard(String siMedicalCard) {
        this.siMedicalCard = siMedicalCard;
    }

    public String getSiType() {
        return siType;
    }

    public void setSiType(String siType) {
        this.siType = siType;
    }

    public String getSiPersonName() {
        return siPersonName;
    }

    public void setSiPersonName(String siPersonName) {
        this.siPersonName = siPersonName;
    }

    public String getPreOrderNo() {
        return preOrderNo;
    }

    public void setPreOrderNo(String preOrderNo) {
        this.preOrderNo = preOrderNo;
    }

    public String getMedicareReturn() {
        return medicareReturn;
    }

    public void setMedicareReturn(String medicareReturn) {
        this.medicareReturn = medicareReturn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSenderSerialNo() {
        return senderSerialNo;
    }

    public void setSenderSerialNo(String senderSerialNo) {
        this.senderSerialNo = senderSerialNo;
    }

    public String getReceiverSerialNo() {
        return receiverSerialNo;
    }

    public void setReceiverSerialNo(String receiverSerialNo) {
        this.receiverSerialNo = receiverSerialNo;
    }

    public String getBisCode() {
        return bisCode;
    }

    public void setBisCode(String bisCode) {
        this.bisCode = bisCode;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
