package com.branoro.widget.adapters;

import android.content.Context;

import com.branoro.air.ui.tools.SpHelper;
import com.branoro.util.L;

/**
 * Numeric Wheel adapter.
 */
public class FloatNumericWheelAdapter extends AbstractWheelTextAdapter {

   	// Default items range
    private static final float DEFAULT_MIN_VALUE = 0.0f;
    public static final float DEFAULT_MAX_VALUE = 9.0f;
    
    // Item value; 2 or less steps by 0.1, otherwise by 0.5
    private int value = 1;
    
    // The current min value
    private float currentMinValue = DEFAULT_MIN_VALUE;
    
    // The minimum value
    private float minValue;
    
    // The maximum value
    private float maxValue;
    
    // The number format
    private String format;

    /**
     * Constructor.
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public FloatNumericWheelAdapter(Context context, float minValue, float maxValue, String format) {
        // Both steps count from the minValue captured here, so the first item always shows the
        // minimum.
        super(context);
        
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.currentMinValue = this.minValue;
    }

    /**
     * Constructor.
     * @param context the current context
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public FloatNumericWheelAdapter(Context context, float minValue, float maxValue) {
        this(context, minValue, maxValue, null);
    }
    
    /**
     * Constructor.
     * @param context the current context
     */
    public FloatNumericWheelAdapter(Context context) {
    	this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

    @Override
    public CharSequence getItemText(int index) {
        L.i("li_y", "getItemsCount == " + getItemsCount() + " -- index=" + index);
    	if (index >= 0 && index < getItemsCount()) {

            // Item values of 2 or less step by 0.1; larger values step by 0.5.
            if(getItemValue() <= 2){
                float value = currentMinValue + ((float)index * 0.1f);

                // The format gets one float argument, so it needs a float conversion such as
                // "%.1f".
                if (format != null) {
                    return String.format(format, value);
                } else {
                    return Float.toString(value);
                }
            }
            else{
                float value = currentMinValue + ((float)index * 0.5f);
                // The last item is clamped when the range is not a multiple of 0.5. For 16 to 17.2
                // the items are 16, 16.5, 17, then 17.5 shown as 17.2.
                if(value >= maxValue){
                    value = maxValue;
                }
                if (format != null) {
                    return String.format(format, value);
                } else {
                    return Float.toString(value);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        if(getItemValue() <= 2){
            // Tenths in the range, inclusive of both ends; 16 to 30 gives 141 items.
            return  (int) ((maxValue * 10) - (minValue * 10) + 1);
        }
        else{
            // Counts the half steps that reach maxValue, plus one for the first item; 16 to 17
            // gives 3.
            float value = minValue;
            float min = minValue;
            int count = 0;
            if(minValue != maxValue) {
                if (!(minValue > maxValue)) {
                    while (min < maxValue) {
                        if (min <= maxValue) {
                            value += 0.5f;
                            count++;
                        }
                        min = value;
                    }
                    count++;
                } else {
                    count = 0;
                }
            }
            else{
                count = 1;
            }

            // The count is also stored per item value in preferences
            if(count > 0){
                SpHelper.init(context).setIntValue("count" + getItemValue(),count);
            }
            return count;
        }
    }

    /**
     * Zero maps to 1, which keeps the 0.1 step.
     */
    public void setItemValue(int value){
        if(value == 0){
            this.value = 1;
        }
        else{
            this.value = value;
        }
    }

    public int getItemValue(){
        return this.value;
    }

}
