/*
 * Converts whole distances between kilometres or miles and metres, using 1000 or 1600 metres per
 * unit and integer arithmetic.
 */
package com.branoro.air.ui.activity.geo;

import com.branoro.util.L;

public class GeoDistanceTransformUtil {

    /**
     * @param flag  0-kilometer 1-mile
     */
    public static int transformMeter(int value, int flag) {
        // Any flag other than 0 or 1 gives 0 metres. For example, value 3 with flag 1 gives 4800.
        int result = 0;
        if (flag == 0) {
            result = value * 1000;
        } else if (flag == 1) {
            result = value * 1600;
        }
        L.i("GeoDistanceTransformUtil", "transformMeter result： " + result + ("value: " + value) + ("unit:" + flag));
        return result;
    }

    public static int transformMileOrKilometer(int value, int flag) {
        // Division truncates, and the result is raised to at least 1. So 2500 m in km gives 2, 800
        // m in miles gives 0 and then 1, and an unknown flag gives 1.
        int result = 1;
        if (flag == 0) {
            result = value / 1000;
        } else if (flag == 1) {
            result = value / 1600;
        }
        if (result < 1) {
            result = 1;
        }
        L.i("GeoDistanceTransformUtil", "transformMileOrKilometer result： " + result + ("value: " + value)
                + ("unit:" + flag));
        return result;
    }

}
