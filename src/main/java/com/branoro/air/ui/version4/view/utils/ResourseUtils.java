/*
 * Static shortcuts for reading a string or a colour from a Context. Colours go through
 * ContextCompat, so the same call works on every API level.
 */
package com.branoro.air.ui.version4.view.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Strings and colours from the app's resources.
 */
public class ResourseUtils {

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
