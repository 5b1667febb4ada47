/*
 * Checks IdCardUtils2's validation of 18- and 15-digit ID numbers and the birth date, gender and
 * age it derives from them. Validation accepts the check character X in either case and 29
 * February in a leap year. It rejects a wrong check digit, a wrong length, a letter inside the
 * body, an unknown province prefix, an impossible month and null. For a number of neither length,
 * the derived values are null, N and -1.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IdCardUtils2Test {

    @Test
    public void validatesLengthDigitsChecksumProvinceAndBirthDate() {
        assertTrue(IdCardUtils2.validateCard("11010519491231002X"));
        assertTrue(IdCardUtils2.validateCard("11010519491231002x"));
        assertTrue(IdCardUtils2.validateCard("320402199003078517"));
        assertTrue(IdCardUtils2.validateCard("440304200002291236")); // 29 Feb of a leap year
        // The 15-digit form has no check character and is still valid.
        assertTrue(IdCardUtils2.validateCard("110105491231002"));

        assertFalse(IdCardUtils2.validateCard("320402199003078518")); // wrong check digit
        assertFalse(IdCardUtils2.validateCard("32040219900307851"));  // 17 digits
        // A letter is refused anywhere but in the last place.
        assertFalse(IdCardUtils2.validateCard("3204021990030785X7"));
        assertFalse(IdCardUtils2.validateCard("990402199003078511")); // no province 99, checksum ok
        assertFalse(IdCardUtils2.validateCard("110105491331002"));    // month 13
        assertFalse(IdCardUtils2.validateCard("13800138000"));
        assertFalse(IdCardUtils2.validateCard(null));
    }

    @Test
    public void derivesBirthAndGenderFrom18And15Digits() {
        assertEquals("19900307", IdCardUtils2.getBirthByIdCard("320402199003078517"));
        // The two-digit year 49 of the 15-digit form comes back as 1949, so both forms give an
        // eight-digit yyyyMMdd.
        assertEquals("19491231", IdCardUtils2.getBirthByIdCard("110105491231002"));
        assertNull(IdCardUtils2.getBirthByIdCard("13800138000"));

        // The expected values agree with odd meaning M and even meaning F. The digit before the
        // check character is 1 in the first number and 2 in the second, and the last digit of the
        // 15-digit number is 2.
        assertEquals("M", IdCardUtils2.getGenderByIdCard("320402199003078517"));
        assertEquals("F", IdCardUtils2.getGenderByIdCard("11010519491231002X"));
        assertEquals("F", IdCardUtils2.getGenderByIdCard("110105491231002"));
        assertEquals("N", IdCardUtils2.getGenderByIdCard("13800138000"));
    }

    @Test
    public void ageCountsFullYearsUpToTheBirthday() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        // Worked: a birthday exactly 16 years ago falls today, so the age is 16. Moving it one day
        // later puts the birthday tomorrow, leaving only 15 full years.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -16);
        assertEquals(16, IdCardUtils2.getAgeByIdCard("110101" + f.format(birthday.getTime()) + "0011"));
        birthday.add(Calendar.DATE, 1);
        assertEquals(15, IdCardUtils2.getAgeByIdCard("110101" + f.format(birthday.getTime()) + "0011"));
        // A number of invalid length gives -1 rather than throwing.
        assertEquals(-1, IdCardUtils2.getAgeByIdCard("13800138000"));
    }
}
