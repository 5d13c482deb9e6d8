package com.branoro.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter: the whole numbers from minValue to maxValue, as HourNumericWheelAdapter
 * shows them in 24-hour mode.
 */
public class NumericWheelAdapter extends HourNumericWheelAdapter {

    /**
     * Constructor.
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string, such as "%02d"
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        // Values and format are handled by HourNumericWheelAdapter; this class only fixes its last
        // argument at 2.
        super(context, minValue, maxValue, format, 2);
    }
}
