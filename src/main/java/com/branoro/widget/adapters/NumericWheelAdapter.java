package com.branoro.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter: the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    // The minimum value
    private int minValue;

    // The maximum value
    private int maxValue;

    // The number format
    private String format;

    /**
     * Constructor.
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string, such as "%02d"; null shows the plain number
     */
    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive; 0 to 59 gives 60 items.
        return maxValue - minValue + 1;
    }
}
