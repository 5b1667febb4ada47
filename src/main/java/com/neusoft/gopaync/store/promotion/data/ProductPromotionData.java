/*
 * Serializable holder that pairs a product id with its promotion titles string, as returned in the
 * list from PromotionApi.getInfoForCart.
 */
package com.neusoft.gopaync.store.promotion.data;

import java.io.Serializable;

/**
 * 促销信息Data
 */
public class ProductPromotionData implements Serializable {

    /**
     * The fixed UID keeps serialized instances compatible while the fields stay compatible.
     */
    private static final long serialVersionUID = -239204633136429921L;

    //商品ID
    private Long productId;

    //标题
    private String promotionTitles;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getPromotionTitles() {
        return promotionTitles;
    }

    public void setPromotionTitles(String promotionTitles) {
        this.promotionTitles = promotionTitles;
    }

}
