/*
 * Checks StringUtils2's amount formatting and input checks, and IdCardUtils' masking and line
 * splitting. Amounts print with exactly two decimals, rounded half up, and null prints as zero.
 * Masks keep a few characters at each end and star the middle. The input checks cover fixed-length
 * digit strings, mobile length, email shape, Chinese content, emptiness and a length where each
 * Chinese character counts as two.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.math.BigDecimal;

/** Price formatting, masks and input rules. */
public class StringUtils2Test {

    @Test
    public void pricesHaveTwoDecimalsRoundedHalfUp() {
        assertEquals("45.00", StringUtils2.getBigDecimalStringPrice(new BigDecimal("45")));
        // 12.345 has 5 in the third place, so half up gives 12.35 where half even would give
        // 12.34.
        assertEquals("12.35", StringUtils2.getBigDecimalStringPrice(new BigDecimal("12.345")));
        // A float-derived value such as 0.1f prints as the amount, not its binary expansion.
        assertEquals("0.10", StringUtils2.getBigDecimalStringPrice(new BigDecimal(0.1f)));
        // No grouping separators are added, and a single decimal is padded to two.
        assertEquals("1234567.80", StringUtils2.getBigDecimalString(new BigDecimal("1234567.8")));
        assertEquals("0.00", StringUtils2.getBigDecimalString(null));
    }

    @Test
    public void masksKeepTheEndsOfMobileAndIdNumbers() {
        // Eleven digits keep the first three and last four, with four stars between.
        assertEquals("138****5678", StringUtils2.getMaskedMobileNo("13812345678"));
        // A shorter number comes back unchanged.
        assertEquals("1381234", StringUtils2.getMaskedMobileNo("1381234"));
        // Worked: four characters stay at each end, so 18 characters leave 10 stars and 15 leave
        // 7.
        assertEquals("3204**********8517", IdCardUtils.getMaskedIdNo("320402199003078517"));
        assertEquals("1101*******1002", IdCardUtils.getMaskedIdNo("110105491231002"));
        assertNull(IdCardUtils.getMaskedIdNo(null));
        // A line break goes in after the given count when the text is longer; text of exactly that
        // length stays on one line.
        assertEquals("预约挂号\n服务", IdCardUtils.get2lineChineseString("预约挂号服务", 4));
        assertEquals("预约挂号", IdCardUtils.get2lineChineseString("预约挂号", 4));
    }

    @Test
    public void inputRules() {
        // Leading zeros count as digits; a letter or too few digits fail.
        assertTrue(StringUtils2.isExtraLenghNum("012345", 6));
        assertFalse(StringUtils2.isExtraLenghNum("01234a", 6));
        assertFalse(StringUtils2.isExtraLenghNum("0123", 6));
        // Eleven characters pass and ten fail.
        assertTrue(StringUtils2.isMobileNoLength("13812345678"));
        assertFalse(StringUtils2.isMobileNoLength("1381234567"));
        assertTrue(StringUtils2.isEmail("li.lei@example.com.cn"));
        // A domain with no dot after the @ is refused.
        assertFalse(StringUtils2.isEmail("li.lei@example"));
        assertTrue(StringUtils2.isContainChinese("Dr. 李"));
        assertFalse(StringUtils2.isContainChinese("Smith"));
        // Chinese characters count double: 400 means 200 Chinese characters.
        assertEquals(7, StringUtils2.strLength("意见ab1"));
        // isEmpty treats the empty string as empty, and isNotEmpty treats null as empty.
        assertTrue(StringUtils2.isEmpty(""));
        assertFalse(StringUtils2.isNotEmpty(null));
    }
}
