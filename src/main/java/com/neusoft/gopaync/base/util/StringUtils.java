/*
 * Checks that a string is non-empty by delegating to StringUtils2.isNotEmpty.
 */
package com.neusoft.gopaync.base.util;

/**
 * 字符串判空工具，与 StringUtils2 的判空规则相同。
 */
public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return StringUtils2.isNotEmpty(str);
    }
}
