/*
 * Shared constants: a date pattern in the same form as the slot dates, and the kinds of cart
 * operation.
 */
package com.neusoft.gopaync.global;

public class Constants {
	public static String dateFormat = "yyyy-MM-dd";

	/**
     * 常量:商品操作信息
     */
    public enum CartOperationType {
        add, // 添加购物车
        delete, // 删除购物车
        update; // 更新购物车
    }


}
