/*
 * Turns dates and millisecond timestamps into display strings. Each call builds its own
 * SimpleDateFormat, so the methods share no formatter state between threads.
 */
package com.solrolin.plus.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date formatting in the default locale and time zone.
 */
public class DateUtils {
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Splits a millisecond timestamp into {"yyyy-MM-dd ", full weekday name, "HH:mm"}.
     */
    public static String[] stampToDate(long info) {
        Date date = new Date(info);
        // The trailing space in this pattern is part of the output, so the date text ends with a
        // space.
        String year = new SimpleDateFormat("yyyy-MM-dd ").format(date);
        String week = new SimpleDateFormat("EEEE").format(date);
        String time = new SimpleDateFormat("HH:mm").format(date);
        return new String[]{year, week, time};
    }

    public static String dateToDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; a Wednesday gives 4 and index 3.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String dateToHHmm(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }
}
