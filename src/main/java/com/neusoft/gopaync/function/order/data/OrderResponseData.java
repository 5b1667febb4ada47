/*
 * One drug order as the server returns it: ids, creation time, display and payment status, store,
 * items, delivery and payment details, insured-person fields, and a breakdown of the amounts.
 * Besides its getters and setters, two helpers produce text: getCreatedateStr formats the creation
 * time, and getOrderstatusStr turns showstatus into a string resource. getCreatedateStr is marked
 * JsonIgnore so Jackson does not treat it as a property. getOrderstatusStr takes a parameter, so
 * Jackson does not see it as a getter either.
 */
package com.neusoft.gopaync.function.order.data;

import android.content.Context;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopaync.R;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 药品订单
 */
public class OrderResponseData implements Serializable {

    private static final long serialVersionUID = 972159859810136546L;

    /**
     * orderid is the numeric id, while sn is the order number as a string.
     */
    private Long orderid;	// 订单编号
    private String sn;	// 订单号
    private Date createdate;	// 下单时间
    /**
     * A primitive int, so an unset status is 0, and getOrderstatusStr maps 0 to an empty string.
     */
    private int showstatus;	// 显示状态 1-待付款 2-待发货 3-待收货 4-已完成 5-已取消
    /**
     * Only the value 1 has a stated meaning (paid), and nothing in this class reads this field.
     */
    private int paymentstatus;	// 支付状态 1-已支付
    private String storename;	// 门店名称
    private String storeNote;	// 门店备注
    private List<OrderItemEntity> list;	// 订单商品
    private String consignee;	// 收货人
    private String phone;	// 电话
    private String address;	// 收货地址
    private String shippingmethodname;	// 配送方式
    private String paymentmethodname;	// 支付方式
    private String shiptime;	// 配送时间
    /**
     * gyr and sicard are filled for chronic-illness orders; mgwsicard holds the insurance signing
     * card number.
     */
    private String gyr;	// 参保人（慢病订单）
    private String sicard;	// 社保卡号（慢病订单）
    private String mgwsicard;	// 医保签约卡号
    /**
     * All the amounts are BigDecimal and null when absent. This class does not combine or check
     * them against each other.
     */
    private BigDecimal totalprice;	// 商品金额
    private BigDecimal freight;	// 运费
    private BigDecimal promotiondiscount;	// 促销优惠
    private BigDecimal coupondiscount;	// 优惠券抵扣
    private BigDecimal cashprice;	// 现金支付
    private BigDecimal yibaoprice;	// 个人账户支付
    private BigDecimal tcprice;	// 统筹支付
    private BigDecimal allprice;	// 实付金额

    /**
     * 下单时间文本 yyyy-MM-dd HH:mm，没有下单时间时为空串。
     */
    @JsonIgnore
    public String getCreatedateStr() {
        // Returning an empty string here, rather than passing null to format, gives a view text it
        // can show directly.
        if (createdate == null) {
            return "";
        }
        // A new formatter is made on every call, so no formatter object is ever shared between
        // threads. The time is shown in the device's default time zone, and HH is the 24-hour
        // clock, so 2 pm appears as 14.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(createdate);
    }

    /**
     * 显示状态的文本，未知状态为空串。
     */
    public String getOrderstatusStr(Context context) {
        // Codes 1 to 5 map to string resources. For example, showstatus 3 returns the text of
        // order_status_unreceived.
        switch (showstatus) {
            case 1:
                return context.getString(R.string.order_status_unpaid);
            case 2:
                return context.getString(R.string.order_status_unshipped);
            case 3:
                return context.getString(R.string.order_status_unreceived);
            case 4:
                return context.getString(R.string.order_status_completed);
            case 5:
                return context.getString(R.string.order_status_cancelled);
            // Covers 0 (the unset value) and any code the server adds later, so callers always get
            // a non-null string.
            default:
                return "";
        }
    }

    public Long getOrderid() {
        return orderid;
    }

    public void setOrderid(Long orderid) {
        this.orderid = orderid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Date getCreatedate() {
        return createdate;
    }

    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public int getShowstatus() {
        return showstatus;
    }

    public void setShowstatus(int showstatus) {
        this.showstatus = showstatus;
    }

    public int getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(int paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getStoreNote() {
        return storeNote;
    }

    public void setStoreNote(String storeNote) {
        this.storeNote = storeNote;
    }

    public List<OrderItemEntity> getList() {
        return list;
    }

    public void setList(List<OrderItemEntity> list) {
        this.list = list;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShippingmethodname() {
        return shippingmethodname;
    }

    public void setShippingmethodname(String shippingmethodname) {
        this.shippingmethodname = shippingmethodname;
    }

    public String getPaymentmethodname() {
        return paymentmethodname;
    }

    public void setPaymentmethodname(String paymentmethodname) {
        this.paymentmethodname = paymentmethodname;
    }

    public String getShiptime() {
        return shiptime;
    }

    public void setShiptime(String shiptime) {
        this.shiptime = shiptime;
    }

    public String getGyr() {
        return gyr;
    }

    public void setGyr(String gyr) {
        this.gyr = gyr;
    }

    public String getSicard() {
        return sicard;
    }

    public void setSicard(String sicard) {
        this.sicard = sicard;
    }

    public String getMgwsicard() {
        return mgwsicard;
    }

    public void setMgwsicard(String mgwsicard) {
        this.mgwsicard = mgwsicard;
    }

    public BigDecimal getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(BigDecimal totalprice) {
        this.totalprice = totalprice;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getPromotiondiscount() {
        return promotiondiscount;
    }

    public void setPromotiondiscount(BigDecimal promotiondiscount) {
        this.promotiondiscount = promotiondiscount;
    }

    public BigDecimal getCoupondiscount() {
        return coupondiscount;
    }

    public void setCoupondiscount(BigDecimal coupondiscount) {
        this.coupondiscount = coupondiscount;
    }

    public BigDecimal getCashprice() {
        return cashprice;
    }

    public void setCashprice(BigDecimal cashprice) {
        this.cashprice = cashprice;
    }

    public BigDecimal getYibaoprice() {
        return yibaoprice;
    }

    public void setYibaoprice(BigDecimal yibaoprice) {
        this.yibaoprice = yibaoprice;
    }

    public BigDecimal getTcprice() {
        return tcprice;
    }

    public void setTcprice(BigDecimal tcprice) {
        this.tcprice = tcprice;
    }

    public BigDecimal getAllprice() {
        return allprice;
    }

    public void setAllprice(BigDecimal allprice) {
        this.allprice = allprice;
    }
}
