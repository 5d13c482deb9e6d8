/*
 * Rounds a float half-up to the given number of decimal places and returns it as text.
 */
package com.branoro.air.ui.tools;

import java.math.BigDecimal;

public class NumberFormat {
    public static String   format(float data, int multiple){
        // Going through String.valueOf keeps the float's short decimal form, so 2.675f with
        // multiple 2 gives "2.68".
        BigDecimal bd1 = new BigDecimal(String.valueOf(data));
        bd1 = bd1.setScale(multiple,bd1.ROUND_HALF_UP);
        return bd1.toString();
    }
}
