/*
 * String helpers for display: one masks the middle of an ID number, the other splits a long title
 * into two lines at a fixed length.
 */
package com.neusoft.gopaync.base.util;

/**
 * 身份证号显示工具：掩码显示、标题折行。
 */
public class IdCardUtils {

    /**
     * 身份证号掩码：保留前四位和后四位，中间每一位显示为 *，
     * 如 320402199001011234 → "3204**********1234"。不足 9 位时原样返回。
     */
    public static String getMaskedIdNo(String idNo) {
        // Eight or fewer chars would leave nothing to mask; a 10-char ABCDEFGHIJ becomes
        // ABCD**GHIJ.
        if (idNo == null || idNo.length() <= 8) {
            return idNo;
        }
        StringBuilder masked = new StringBuilder(idNo.substring(0, 4));
        for (int i = 4; i < idNo.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(idNo.substring(idNo.length() - 4)).toString();
    }

    /**
     * 超过 lineLength 个字的文字在第 lineLength 个字后换行，显示为两行；其余原样返回。
     */
    public static String get2lineChineseString(String str, int lineLength) {
        if (str == null || str.length() <= lineLength) {
            return str;
        }
        // Lengths count Java chars; a negative lineLength reaches substring and throws.
        return str.substring(0, lineLength) + "\n" + str.substring(lineLength);
    }
}
