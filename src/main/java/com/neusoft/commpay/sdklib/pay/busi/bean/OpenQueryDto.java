/*
 * Serializable result of the UnionPay card-free payment query, carrying one string, the page
 * address tokenUrl.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

import java.io.Serializable;

/**
 * 银联无卡支付查询结果
 */
public class OpenQueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 银联开通/支付页面地址
     */
    private String tokenUrl;

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }
}
