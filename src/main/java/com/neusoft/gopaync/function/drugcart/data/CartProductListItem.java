/*
 * One product line of the cart as the server sends it: short and full names, brand, thumbnail,
 * current and original price, quantity, merchant, store, and three flags. The flags say whether
 * the product can be bought, whether it is selected in edit mode, and whether it is checked for
 * checkout. CartCountHelper sums the quantity field. CartItemData copies the id, product, store,
 * quantity and check fields.
 */
package com.neusoft.gopaync.function.drugcart.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 购物车商品
 */
public class CartProductListItem implements Serializable {

    private static final long serialVersionUID = 525986406357206341L;

    private String cartitemid;	// 购物车项编号
    /**
     * This is an int here, while CartItemData keeps it as a Long.
     */
    private int productid;	// 商品编号
    private String name;	// 简称
    private String fullname;	// 商品名称
    private String brandname;	// 品牌
    private String thumbnail;	// 缩略图
    /**
     * Both prices are BigDecimal, so they stay exact for money, and they are null when the server
     * leaves them out.
     */
    private BigDecimal cityprice;	// 现价
    private BigDecimal oldcityprice;	// 原价
    /**
     * CartCountHelper.countOf adds this up across the whole list to get the badge count.
     */
    private int quantity;	// 数量
    private String merchantid;	// 商家编号
    private String storeid;	// 门店编号
    private String storename;	// 门店名称
    private boolean abled;	// 是否可购买
    /**
     * selected and check are two separate flags; one does not set the other.
     */
    private boolean selected;	// 编辑模式下是否选中
    private boolean check;	// 结算模式下是否勾选

    public String getCartitemid() {
        return cartitemid;
    }

    public void setCartitemid(String cartitemid) {
        this.cartitemid = cartitemid;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public BigDecimal getCityprice() {
        return cityprice;
    }

    public void setCityprice(BigDecimal cityprice) {
        this.cityprice = cityprice;
    }

    public BigDecimal getOldcityprice() {
        return oldcityprice;
    }

    public void setOldcityprice(BigDecimal oldcityprice) {
        this.oldcityprice = oldcityprice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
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

    public boolean isAbled() {
        return abled;
    }

    public void setAbled(boolean abled) {
        this.abled = abled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
