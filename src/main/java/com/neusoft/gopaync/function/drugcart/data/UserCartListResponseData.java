/*
 * Response of the cart list request that CartCountHelper reads: the products, the total price and
 * the time of the last update.
 */
package com.neusoft.gopaync.function.drugcart.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 购物车列表
 */
public class UserCartListResponseData implements Serializable {

    private static final long serialVersionUID = 637330426930016980L;

    /**
     * This can be null; countOf checks for that before it loops over the items.
     */
    private List<CartProductListItem> list;	// 商品
    private BigDecimal totalPrice;	// 总价
    private Date updateDate;	// 更新时间

    public List<CartProductListItem> getList() {
        return list;
    }

    public void setList(List<CartProductListItem> list) {
        this.list = list;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
