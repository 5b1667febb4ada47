/*
 * The result of placing an order, holding the created orders as a list of OrderResponseData.
 */
package com.neusoft.gopaync.function.order.data;

import java.io.Serializable;
import java.util.List;

/**
 * 下单结果
 */
public class OrderCreateResponseData implements Serializable {

    private static final long serialVersionUID = 670386553485735667L;

    private List<OrderResponseData> list;	// 生成的订单

    public List<OrderResponseData> getList() {
        return list;
    }

    public void setList(List<OrderResponseData> list) {
        this.list = list;
    }
}
