package com.branoro.air.ui.tools;

import android.content.Context;

/**
 * dp to px.
 */
public class UnitHelper {

    public static int dp2px(Context context, float dpValue) {
        // Rounding and density are DensityUtil's; this only forwards.
        return DensityUtil.dip2px(context, dpValue);
    }
}
