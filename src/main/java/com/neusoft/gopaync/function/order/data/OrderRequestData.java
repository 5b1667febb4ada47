/*
 * Body of the place-order request. It carries the delivery contact and address, the ids of the
 * cart items being ordered, freight for each store, the insurance type, payment and shipping
 * methods, the merchant, the coupons used per store, the customer's notes, the invoice choice, and
 * a token against repeat submission. Every field is a plain property; nothing here checks the
 * values, so the caller fills them in before sending.
 */
package com.neusoft.gopaync.function.order.data;

import com.neusoft.gopaync.function.coupon.data.StoreCouponRelation;
import java.io.Serializable;
import java.util.List;

/**
 * 下单请求
 */
public class OrderRequestData implements Serializable {

    private static final long serialVersionUID = 276556983423002895L;

    private String consignee;	// 收货人
    /**
     * cityid and regionid are ids, while addressCityName is the city's name in text, so both forms
     * are sent.
     */
    private String cityid;	// 城市
    private String regionid;	// 区域
    private String address;	// 收货地址
    private String phone;	// 电话
    private String zipcode;	// 邮编
    private String addressCityName;	// 收货地址所在城市
    /**
     * The cart item ids as strings, in the same form as cartitemid in CartItemData and
     * CartProductListItem.
     */
    private List<String> cartItemlist;	// 购物车项
    /**
     * A list of YFReponseData, one freight entry per store.
     */
    private List<YFReponseData> storeFreight;	// 各门店运费
    private String morgid;	// 参保类型编号
    /**
     * 1 means offline and 2 means online. As an int it is 0 until set, which matches neither code.
     */
    private int paymentmethod;	// 支付方式 1-线下 2-在线
    /**
     * Also a primitive int, so it is 0 until a shipping method is set.
     */
    private int shippingmethod;	// 配送方式
    private String merchantid;	// 商家编号
    /**
     * A list of StoreCouponRelation entries that pair stores with the coupons used.
     */
    private List<StoreCouponRelation> storeCouponRelationList;	// 所用优惠券
    private String gukeyaoqiu;	// 顾客要求
    /**
     * invoicetitle sits next to this flag, but this class does not tie the two together.
     */
    private boolean invoice;	// 是否开发票
    private String invoicetitle;	// 发票抬头
    /**
     * A token to stop the same order being submitted twice.
     */
    private String orderToken;	// 防重复提交令牌

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getRegionid() {
        return regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getAddressCityName() {
        return addressCityName;
    }

    public void setAddressCityName(String addressCityName) {
        this.addressCityName = addressCityName;
    }

    public List<String> getCartItemlist() {
        return cartItemlist;
    }

    public void setCartItemlist(List<String> cartItemlist) {
        this.cartItemlist = cartItemlist;
    }

    public List<YFReponseData> getStoreFreight() {
        return storeFreight;
    }

    public void setStoreFreight(List<YFReponseData> storeFreight) {
        this.storeFreight = storeFreight;
    }

    public String getMorgid() {
        return morgid;
    }

    public void setMorgid(String morgid) {
        this.morgid = morgid;
    }

    public int getPaymentmethod() {
        return paymentmethod;
    }

    public void setPaymentmethod(int paymentmethod) {
        this.paymentmethod = paymentmethod;
    }

    public int getShippingmethod() {
        return shippingmethod;
    }

    public void setShippingmethod(int shippingmethod) {
        this.shippingmethod = shippingmethod;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public List<StoreCouponRelation> getStoreCouponRelationList() {
        return storeCouponRelationList;
    }

    public void setStoreCouponRelationList(List<StoreCouponRelation> storeCouponRelationList) {
        this.storeCouponRelationList = storeCouponRelationList;
    }

    public String getGukeyaoqiu() {
        return gukeyaoqiu;
    }

    public void setGukeyaoqiu(String gukeyaoqiu) {
        this.gukeyaoqiu = gukeyaoqiu;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public void setInvoice(boolean invoice) {
        this.invoice = invoice;
    }

    public String getInvoicetitle() {
        return invoicetitle;
    }

    public void setInvoicetitle(String invoicetitle) {
        this.invoicetitle = invoicetitle;
    }

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }
}
