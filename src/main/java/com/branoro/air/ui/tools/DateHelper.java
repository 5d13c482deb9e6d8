package com.branoro.air.ui.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the message list shows them.
 */
public class DateHelper {

    /** A millisecond timestamp as local "yyyy-MM-dd HH:mm". */
    public static String timestamp2Date(long timestamp) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the
        // phone's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
