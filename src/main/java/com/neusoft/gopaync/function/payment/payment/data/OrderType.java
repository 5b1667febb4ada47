package com.neusoft.gopaync.function.payment.payment.data;

/**
 *  订单类型
 */
public enum OrderType {

    /**
     * Declaration order fixes ordinal(), which starts at 0 while the comments count from 1.
     * Reordering or inserting constants shifts the ordinals of the later ones.
     */
    register,//1、医院挂号
    recipe,//2、医院处方
    medicineScan,//3、处方扫描
    inPrePay,//4、住院押金

}
