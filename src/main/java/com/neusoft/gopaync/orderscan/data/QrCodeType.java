/*
 * payment is the only type this enum defines.
 */
package com.neusoft.gopaync.orderscan.data;

/**
 * 二维码类型枚举
 */

public enum QrCodeType {
    payment
}
