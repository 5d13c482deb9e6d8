package com.branoro.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter 
{
    /**
     * Gets items count.
     *
     * @return the count of wheel items.
     */
    int getItemsCount();

    /**
     * Gets a wheel item View by index.
     *
     * @param index     the item index
     * @param convertView   the old view to reuse if possible.
     * @param parent    the parent that this view will eventually be attached to
     * @return the Wheel item view.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a empty item View, or uses one from recycle cache.
     *
     * @param convertView   the old view to reuse if possible.
     * @param parent    the parent that this view will eventually be attached to
     * @return the empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Registers an observer that is called when changes happen to
     * the data used by the adapter.
     *
     * @param observer the observer to be registered.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregisters an observer from the adapter.
     *
     * @param observer the observer to be unregistered.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
