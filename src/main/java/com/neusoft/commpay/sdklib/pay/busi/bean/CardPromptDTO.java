/*
 * Serializable bean with prompt details for a card payment: goods name, merchant name and amount.
 * The amount is held as a string, so it is neither parsed nor rounded here. Each field maps to the
 * JSON property of its own name and stays null when absent.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 社保卡支付提示信息
 */
public class CardPromptDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商户名称
     */
    private String merchantName;

    /**
     * 支付金额
     */
    private String totalFee;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
