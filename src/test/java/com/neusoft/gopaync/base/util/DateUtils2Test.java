/*
 * Exercises DateUtils2's parsing, formatting and offset helpers on fixed dates, built with
 * GregorianCalendar in the default time zone. The first test covers round trips, reshaping text
 * from one pattern to another, and null results for unparseable text or a null date. It also
 * checks that year-first DATE_FORMAT text sorts in time order: 30 September sorts before 1
 * October, since months 8 and 9 count from zero. The second test covers day offsets across a leap
 * day and a year end, calendar-day differences and weekday names.
 */
package com.neusoft.gopaync.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils2Test {

    @Test
    public void formatAndParseRoundTripAndBadInputGivesNull() {
        Date date = DateUtils2.getDateByFormat("2015-01-01 08:30:05", DateUtils2.dateFormat);
        assertEquals("2015-01-01 08:30:05", DateUtils2.getStringByFormat(date, DateUtils2.dateFormat));
        // Parsing with one pattern and formatting with another keeps year and month; the pattern
        // that reads the text has no day field.
        assertEquals("2024.05", DateUtils2.getStringByFormat(DateUtils2.getDateByFormat("202405", "yyyyMM"), "yyyy.MM"));
        // The String overload reads DEFAULT_DATE_FORMAT text.
        assertEquals("05月01日", DateUtils2.getStringByFormat(
                DateUtils2.getStringByFormat(new GregorianCalendar(2024, 4, 1).getTime(), DateUtils2.DEFAULT_DATE_FORMAT),
                "MM月dd日"));
        // Text that does not fit the pattern gives null instead of throwing.
        assertNull(DateUtils2.getDateByFormat("abc", "yyyyMMdd"));
        assertNull(DateUtils2.getStringByFormat((Date) null, DateUtils2.DATE_FORMAT));
        // Year-first text compares in time order.
        assertTrue(DateUtils2.getStringByFormat(new GregorianCalendar(2024, 8, 30).getTime(), DateUtils2.DATE_FORMAT)
                .compareTo(DateUtils2.getStringByFormat(new GregorianCalendar(2024, 9, 1).getTime(), DateUtils2.DATE_FORMAT)) < 0);
    }

    @Test
    public void offsetsDaysAndWeekday() {
        // One day after 29 February 2024 is 1 March, so the helper follows the calendar rather
        // than adding to the day number.
        assertEquals("2024-03-01", DateUtils2.getStringByOffset("2024-02-29", "yyyy-MM-dd", Calendar.DATE, 1));
        // A negative amount crosses the year boundary backwards.
        assertEquals("2023-12-31", DateUtils2.getStringByOffset("2024-01-01", "yyyy-MM-dd", Calendar.DATE, -1));

        // GregorianCalendar months count from zero, so 4 is May.
        long lateToday = new GregorianCalendar(2024, 4, 1, 23, 50).getTimeInMillis();
        long earlyToday = new GregorianCalendar(2024, 4, 1, 0, 10).getTimeInMillis();
        long tomorrowMorning = new GregorianCalendar(2024, 4, 2, 0, 5).getTimeInMillis();
        // getOffectDay counts calendar days, not 24-hour spans: 00:10 and 23:50 on the same day
        // give 0. 00:05 the next day gives 1, though it is only 15 minutes after 23:50, and
        // swapping the arguments gives -1.
        assertEquals(0, DateUtils2.getOffectDay(earlyToday, lateToday));
        assertEquals(1, DateUtils2.getOffectDay(tomorrowMorning, lateToday));
        assertEquals(-1, DateUtils2.getOffectDay(lateToday, tomorrowMorning));

        // 1 May 2024 was a Wednesday and 5 May 2024 a Sunday; the expected strings are the labels
        // the helper returns for those days.
        assertEquals("周三", DateUtils2.getWeekNumber("2024-05-01", DateUtils2.DATE_FORMAT));
        assertEquals("周日", DateUtils2.getWeekNumber("2024-05-05", DateUtils2.DATE_FORMAT));
    }
}
