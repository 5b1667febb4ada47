/*
 * One cart entry to send to the cart service. It is built either from a newly added product at a
 * given store, with quantity 1 and checked, or by copying the fields of an existing
 * CartProductListItem.
 */
package com.neusoft.gopaync.function.drugcart.data;

import com.neusoft.gopaync.function.drugdetail.data.ProductSimpleEntity;
import java.io.Serializable;

/**
 * 购物车操作项
 */
public class CartItemData implements Serializable {

    private static final long serialVersionUID = 577363651012617709L;

    private String cartitemid;	// 购物车项编号
    private Long productid;	// 商品编号
    private String storeid;	// 门店编号
    private int quantity;	// 数量
    private boolean check;	// 结算模式下是否勾选

    /** 新加入购物车的商品，数量为1 */
    public CartItemData(ProductSimpleEntity product, String storeid) {
        // product must not be null; cartitemid stays null because a new item has no cart entry
        // yet.
        this.productid = product.getProductid();
        this.storeid = storeid;
        this.quantity = 1;
        this.check = true;
    }

    /** 购物车中已有的商品 */
    public CartItemData(CartProductListItem item) {
        this.cartitemid = item.getCartitemid();
        // The list item stores its product id as an int, and here it is widened and boxed into a
        // Long.
        this.productid = Long.valueOf(item.getProductid());
        this.storeid = item.getStoreid();
        this.quantity = item.getQuantity();
        this.check = item.isCheck();
    }

    public String getCartitemid() {
        return cartitemid;
    }

    public void setCartitemid(String cartitemid) {
        this.cartitemid = cartitemid;
    }

    public Long getProductid() {
        return productid;
    }

    public void setProductid(Long productid) {
        this.productid = productid;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
