/*
 * Calendar helpers: a day difference that only works within one month, and today's date formatted
 * as year-month-day in the default time zone.
 */
package com.jalrovik.flo.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns lastDay's day of month minus today's, so the 3rd and the 10th of one month give 7,
     * and a lastDay earlier in the month gives a negative number. Dates in different months or
     * years always give Integer.MAX_VALUE.
     */
    public static int daysBetween(long today, long lastDay) {
        Calendar todayCalendar = new GregorianCalendar();
        todayCalendar.setTimeInMillis(today);
        Calendar lastDayCalendar = new GregorianCalendar();
        lastDayCalendar.setTimeInMillis(lastDay);
        if (todayCalendar.get(Calendar.YEAR) != lastDayCalendar.get(Calendar.YEAR)
                || todayCalendar.get(Calendar.MONTH) != lastDayCalendar.get(Calendar.MONTH)) {
            return Integer.MAX_VALUE;
        }
        int dayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH);
        int lastDayOfMonth = lastDayCalendar.get(Calendar.DAY_OF_MONTH);
        return lastDayOfMonth - dayOfMonth;
    }

    public static String today() {
        return DATE_FORMAT.format(new Date());
    }

}
