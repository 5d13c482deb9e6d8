package com.branoro.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array: item i shows items[i].toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    // The items
    private T[] items;

    /**
     * Constructor.
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        // The array is kept as given. Later changes to it show at the next draw, and a null
        // element throws in toString.
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
