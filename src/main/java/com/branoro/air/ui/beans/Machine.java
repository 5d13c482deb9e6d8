package com.branoro.air.ui.beans;

import android.content.Context;

/**
 * Facts about the phone.
 */
public class Machine {

    /** The language of the phone's current locale, e.g. "en". */
    public static String getLanguage(Context context) {
        // Only the first, preferred locale counts; Configuration.getLocales needs API level 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
