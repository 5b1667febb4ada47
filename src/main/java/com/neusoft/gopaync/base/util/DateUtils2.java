/*
 * Static date helpers that build a fresh SimpleDateFormat or GregorianCalendar on each call, in
 * the default locale and time zone. Strings are parsed to Date, shifted or reformatted, and turned
 * back into strings. Null is passed through at each step, so a failed parse yields null instead of
 * an exception. Day differences are measured between local midnights.
 */
package com.neusoft.gopaync.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期工具：日期与字符串按格式互转、日期偏移、相差天数、星期。
 * <p>
 * 年在前的格式（如 DATE_FORMAT）得到的字符串按字典序比较即按时间先后比较。
 */
public class DateUtils2 {

    /** 日期，列表显示及按日比较用 */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /** 默认日期格式；getStringByFormat(String, String) 按此格式解析输入 */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

    /** 日期时间，本地保存时间戳用 */
    public static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

    /** 检验报告时间显示 */
    public static final String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /** 资讯日期显示 */
    public static final String NEWS_DATE_FORMAT = "yyyy-MM-dd";

    /** 订单时间显示 */
    public static final String ORDER_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /** 单据日期显示 */
    public static final String DISPLAY_FORMAT = "yyyy-MM-dd";

    /** 订单时间显示（含秒） */
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 日期输出格式 */
    public static final String outputFormat = "yyyy-MM-dd";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 按格式解析日期字符串；null 或解析失败时返回 null。
     */
    public static Date getDateByFormat(String strDate, String format) {
        if (strDate == null) {
            return null;
        }
        try {
            // A new formatter per call means no formatter is shared between threads; parsing is
            // lenient and stops where the pattern ends, so month 13 rolls into the next year and
            // trailing text is ignored.
            return new SimpleDateFormat(format).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式输出日期；date 为 null 时返回 null。
     */
    public static String getStringByFormat(Date date, String format) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 将 DEFAULT_DATE_FORMAT 格式的日期字符串转为 format 格式；解析失败时返回 null。
     */
    public static String getStringByFormat(String strDate, String format) {
        // The input must be in DEFAULT_DATE_FORMAT whatever the output format is.
        return getStringByFormat(getDateByFormat(strDate, DEFAULT_DATE_FORMAT), format);
    }

    /**
     * 当前时间按格式输出
     */
    public static String getCurrentDate(String format) {
        return getStringByFormat(new Date(), format);
    }

    /**
     * 将 format 格式的日期字符串在 calendarField（如 Calendar.DATE）上偏移 offset，
     * 结果仍按 format 输出；解析失败时返回 null。
     */
    public static String getStringByOffset(String strDate, String format, int calendarField, int offset) {
        Date date = getDateByFormat(strDate, format);
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.add carries into larger fields: 40 days from the 1st moves into a later month,
        // and adding a month to the 31st clamps to the last day of a shorter month.
        calendar.add(calendarField, offset);
        return getStringByFormat(calendar.getTime(), format);
    }

    /**
     * milliseconds1 所在日减去 milliseconds2 所在日的天数（按本地日历日计，不看时分秒）。
     * 如 明天任意时刻与现在相比为 1，今天为 0，昨天为 -1。
     */
    public static int getOffectDay(long milliseconds1, long milliseconds2) {
        // Both instants are first moved to local midnight, so 23:59 and 00:01 of the next day
        // differ by one; across a spring-forward day the gap is 23 hours, and 23/24 rounds to 1.
        long diff = startOfDay(milliseconds1) - startOfDay(milliseconds2);
        // Rounded, because a day across a daylight-saving change is not 24 hours long.
        return (int) Math.round((double) diff / DAY_MILLIS);
    }

    /**
     * 日期字符串对应的星期，如 "周一"；解析失败时返回 null。
     */
    public static String getWeekNumber(String strDate, String format) {
        Date date = getDateByFormat(strDate, format);
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Clears the time fields in the default time zone, giving that day's local midnight in epoch
     * milliseconds.
     */
    private static long startOfDay(long milliseconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(milliseconds);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
