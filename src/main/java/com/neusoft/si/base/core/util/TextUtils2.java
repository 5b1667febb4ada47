/*
 * Static null-or-empty tests on any CharSequence, such as a String or StringBuilder.
 */
package com.neusoft.si.base.core.util;

/**
 * 字符串判空
 */
public class TextUtils2 {

    /**
     * null 或长度为 0 时为空（空白字符不算空）
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Exact negation of isEmpty, so null yields false.
     */
    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
