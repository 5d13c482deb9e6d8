package com.branoro.ai.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats dates with Android's date patterns, which besides the usual letters take "A" for AM/PM.
 */
public class CustomDateFormat {

    /**
     * @param context may be null: the text follows the default locale
     */
    public static CharSequence format(String pattern, Date date, Context context) {
        // context is never read, so any value gives the same text.
        return DateFormat.format(pattern, date);
    }
}
