/*
 * Validates and reads resident ID numbers. validateCard checks the shape, the weighted check code
 * for 18 digits, the province prefix and a real, non-future birth date. The getters read birth
 * date, gender and age straight from fixed positions. getBirthByIdCard and parseBirth feed both
 * validation and age, and the strict yyyyMMdd parse rejects impossible dates.
 */
package com.neusoft.gopaync.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验与解析（GB 11643）。支持 18 位号码和旧的 15 位号码。
 * <p>
 * 18 位：6 位地址码 + 8 位出生日期 yyyyMMdd + 3 位顺序码 + 1 位校验码（0-9 或 X）。
 * 15 位：6 位地址码 + 6 位出生日期 yyMMdd（19yy 年）+ 3 位顺序码。
 * 顺序码的末位奇数为男，偶数为女。
 */
public class IdCardUtils2 {

    /** 加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 校验码，下标为加权和除以 11 的余数 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** 省级行政区划代码 */
    private static final String PROVINCE_CODES =
            ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

    /**
     * 校验身份证号：位数、省份代码、出生日期（不晚于今天），18 位号码另校验末位校验码（x 同 X）。
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Upper-casing lets a trailing lowercase x match the X check code; the getters below only
        // trim.
        String card = idCard.trim().toUpperCase(Locale.US);
        if (card.length() == 18) {
            if (!card.matches("[0-9]{17}[0-9X]")) {
                return false;
            }
            if (getCheckCode(card.substring(0, 17)) != card.charAt(17)) {
                return false;
            }
        } else if (card.length() == 15) {
            if (!card.matches("[0-9]{15}")) {
                return false;
            }
        } else {
            return false;
        }
        if (!PROVINCE_CODES.contains("," + card.substring(0, 2) + ",")) {
            return false;
        }
        Date birth = parseBirth(getBirthByIdCard(card));
        // The strict parse turns an impossible day into null, and a birth date later than the
        // current moment also fails.
        return birth != null && !birth.after(new Date());
    }

    /**
     * 出生日期，格式 yyyyMMdd；15 位号码补 "19"。位数不对时返回 null。
     */
    public static String getBirthByIdCard(String idCard) {
        if (idCard == null) {
            return null;
        }
        String card = idCard.trim();
        if (card.length() == 18) {
            return card.substring(6, 14);
        } else if (card.length() == 15) {
            // Fifteen-digit numbers hold a two-digit year, always read as 19xx, so the yyMMdd part
            // is prefixed with 19.
            return "19" + card.substring(6, 12);
        }
        return null;
    }

    /**
     * 性别："M" 男，"F" 女；位数不对或顺序码不是数字时返回 "N"。
     */
    public static String getGenderByIdCard(String idCard) {
        if (idCard == null) {
            return "N";
        }
        String card = idCard.trim();
        char genderDigit;
        if (card.length() == 18) {
            // The last digit of the sequence code sits at index 16 in 18-digit numbers and at
            // index 14 in 15-digit ones.
            genderDigit = card.charAt(16);
        } else if (card.length() == 15) {
            genderDigit = card.charAt(14);
        } else {
            return "N";
        }
        if (!Character.isDigit(genderDigit)) {
            return "N";
        }
        // An odd digit means male: 7 gives M, 4 gives F.
        return (genderDigit - '0') % 2 == 1 ? "M" : "F";
    }

    /**
     * 周岁年龄，按今天计算（未过生日的少一岁）。取不到出生日期时返回 -1。
     */
    public static int getAgeByIdCard(String idCard) {
        Date birthDate = parseBirth(getBirthByIdCard(idCard));
        if (birthDate == null) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year less if this year's birthday hasn't come yet: born on the 15th and checked on
        // the 14th of the same month, the year difference drops by one.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    private static char getCheckCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Only digits reach here, after the pattern check, so char minus '0' is the digit's
            // value.
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        // Remainder 2 selects X; remainder 0 selects 1.
        return CHECK_CODES[sum % 11];
    }

    private static Date parseBirth(String birth) {
        if (birth == null || !birth.matches("[0-9]{8}")) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing makes day 30 of February fail instead of rolling into March.
        format.setLenient(false);
        try {
            return format.parse(birth);
        } catch (ParseException e) {
            return null;
        }
    }
}
