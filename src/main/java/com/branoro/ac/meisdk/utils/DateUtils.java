package com.branoro.ac.meisdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers for chat dividers and request times, in the device's time zone.
 */
public class DateUtils {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        // Both formats read the clock once, in the default time zone and locale.
        return timestampToDate(getTimestamp(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return timestampToDate(getTimestamp(), "yyyy-MM-dd");
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Today's midnight in milliseconds.
     */
    public static long getZeroTimestamp() {
        // Keeps today's date and clears the time of day in the default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String timestampToDate(long timestamp, String pattern) {
        // A new formatter is made on each call, because SimpleDateFormat instances must not be
        // shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
