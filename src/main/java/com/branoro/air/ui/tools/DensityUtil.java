/*
 * Converts dp to whole pixels by the display density, rounding half up: 3 dp at density 2.625
 * gives 8.
 */
package com.branoro.air.ui.tools;

import android.content.Context;

/**
 * dp to px.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
