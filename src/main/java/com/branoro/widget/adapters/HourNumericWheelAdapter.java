package com.branoro.widget.adapters;

import android.content.Context;

/**
 * Numeric Wheel adapter.
 */
public class HourNumericWheelAdapter extends AbstractWheelTextAdapter {

    // Default items range
    private static final int DEFAULT_MIN_VALUE = 0;
    public static final int DEFAULT_MAX_VALUE = 9;
    
    // Default time system type
	private int timeSystemType = 2;
    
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
     * @param format the format string
     * @param timeSystemType the value of time system(24 and 12)
     */
    public HourNumericWheelAdapter(Context context, int minValue, int maxValue, String format, int timeSystemType) {
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        // Only type 1 changes the display, to 12-hour; any other type shows hours as computed.
        this.timeSystemType = timeSystemType;
    }

    /**
     * Constructor.
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public HourNumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null, 2);
    }
    
    /**
     * Constructor.
     * @param context the current context
     */
    public HourNumericWheelAdapter(Context context) {
    	this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
        	// Items map straight from minValue with no wrap-around.
        	int hour = minValue + index;
        	// Under 12-hour display, hour 0 shows as 12.
        	if (timeSystemType == 1 && hour == 0) {
        		hour = 12;
        	}
            if (format != null) {
                // The format gets one int argument, so "%02d" turns 7 into "07".
                return String.format(format, hour);
            } else {
                return Integer.toString(hour);
            }
        }
        // Indexes outside the range have no text.
        return null;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive; 0 to 23 gives 24 items.
        return maxValue - minValue + 1;
    }
}
