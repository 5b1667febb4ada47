/*
 * Stateless string helpers for display and form checks: null and empty tests, two-decimal amounts,
 * masking of mobile numbers and pattern checks. Every method accepts null without throwing.
 */
package com.neusoft.gopaync.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、金额格式化、手机号掩码及输入校验。
 */
public class StringUtils2 {

    /**
     * Covers the basic CJK Unified Ideographs block only, so rarer characters from the extension
     * blocks are not detected.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** 手机号长度 */
    private static final int MOBILE_NO_LENGTH = 11;

    /**
     * null 或长度为 0 时为空。空白字符不算空，调用方自行 trim。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 金额显示：保留两位小数（四舍五入），不带货币符号，如 45 → "45.00"。null 显示为 "0.00"。
     */
    public static String getBigDecimalString(BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        // HALF_UP rounds ties away from zero: 2.345 gives "2.35", -2.345 gives "-2.35", and 1.004
        // gives "1.00".
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 价格显示，格式同 getBigDecimalString：两位小数，如 12.5 → "12.50"。
     */
    public static String getBigDecimalStringPrice(BigDecimal price) {
        return getBigDecimalString(price);
    }

    /**
     * 手机号掩码：保留前三位和后四位，中间四位显示为 *，如 13812345678 → "138****5678"。
     * 不足 11 位的号码原样返回。
     */
    public static String getMaskedMobileNo(String mobileNo) {
        if (mobileNo == null || mobileNo.length() < MOBILE_NO_LENGTH) {
            return mobileNo;
        }
        // Keeps characters 0–2 and everything from index 7 on. An input longer than 11 therefore
        // keeps more trailing characters, e.g. a 12-character input keeps its last five.
        return mobileNo.substring(0, 3) + "****" + mobileNo.substring(7);
    }

    /**
     * 是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 是否为指定长度的纯数字串，如 6 位短信验证码。
     */
    public static boolean isExtraLenghNum(String str, int length) {
        // The length must match exactly: with length 6, "123456" passes, while "12345" and
        // "12345a" fail.
        return str != null && str.length() == length && str.matches("[0-9]+");
    }

    /**
     * 是否为 11 位、以 1 开头的手机号。
     */
    public static boolean isMobileNoLength(String mobileNo) {
        // matches needs the whole string to fit, so spaces or a "+86" prefix fail.
        return mobileNo != null && mobileNo.matches("1[0-9]{10}");
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 字符长度：汉字等非 ASCII 字符按 2 计，其余按 1 计。
     */
    public static int strLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counting is per UTF-16 char, so "ab中" gives 4, and a character outside the Basic
            // Multilingual Plane, stored as two chars, adds 4.
            length += str.charAt(i) < 0x80 ? 1 : 2;
        }
        return length;
    }
}
