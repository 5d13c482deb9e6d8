package com.branoro.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter 
{
    /**
     * Gets items count.
     *
     * @return the count of wheel items.
     */
    int getItemsCount();

    /**
     * Gets a string element by given index if the index is
     * between 0 and items count.
     *
     * @param index the item index
     * @return the string item text at specified index.
     */
    String getItem(int index);
    
    /**
     * Gets chars count in the longest item.
     *
     * @return the maximum length.
     */
    int getMaximumLength();
}
