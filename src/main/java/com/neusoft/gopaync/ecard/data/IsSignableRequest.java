/*
 * Serializable request type with no fields of its own.
 */
package com.neusoft.gopaync.ecard.data;

import java.io.Serializable;

/**
 * 是否可签发电子社保卡的查询请求
 */
public class IsSignableRequest implements Serializable {

    private static final long serialVersionUID = -4310248555301035282L;
}
