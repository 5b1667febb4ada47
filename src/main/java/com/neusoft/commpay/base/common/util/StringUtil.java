/*
 * Null-safe emptiness checks for strings, with one test and its exact negation.
 */
package com.neusoft.commpay.base.common.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Whitespace-only strings count as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
