/*
 * One product line inside an order: product number, name, thumbnail, quantity, unit price, and the
 * merchant and store it comes from. OrderResponseData keeps a list of these.
 */
package com.neusoft.gopaync.function.order.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单商品
 */
public class OrderItemEntity implements Serializable {

    private static final long serialVersionUID = 618473439636378817L;

    /**
     * The product number is a Long, the same type as CartItemData.productid, while
     * CartProductListItem uses an int.
     */
    private Long product;	// 商品编号
    private String fullname;	// 商品名称
    private String thumbnail;	// 缩略图
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int quantity;	// 数量
    /**
     * Unit price as BigDecimal, null when the server leaves it out.
     */
    private BigDecimal price;	// 单价
    private String merchantid;	// 商家编号
    private String storeid;	// 门店编号
    private String storename;	// 门店名称

    public Long getProduct() {
        return product;
    }

    public void setProduct(Long product) {
        this.product = product;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }
}
