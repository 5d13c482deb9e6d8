package com.branoro.ac.meisdk.common;

import android.content.Context;

/**
 * Process-wide UI constants of the SDK, set once by MideaMeiSDK.initMeiSDK.
 */
public class Constant {
    /**
     * Pattern of TimeUtils.getDate(Context).
     */
    public static String sDateFormat = "yyyy-MM-dd";
    private static int sTopMargin;

    /**
     * With a translucent status bar the screens draw under it, so their bars grow by its height.
     */
    public static void initData(Context appContext, boolean translucentStatus) {
        // Reset first, so a later call with false clears a margin set earlier.
        sTopMargin = 0;
        if (translucentStatus) {
            // status_bar_height is a platform dimen, so it is looked up by name.
            int id = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // An id of 0 means the dimen was not found, and the margin stays 0.
            if (id > 0) {
                sTopMargin = appContext.getResources().getDimensionPixelSize(id);
            }
        }
    }

    /**
     * Pixels added above a screen's 44dp bar: the status bar's height when it is translucent, else 0.
     */
    public static int getTopMargin() {
        return sTopMargin;
    }
}
