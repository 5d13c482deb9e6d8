/*
 * Checks that ArrayWheelAdapter counts its array and shows each element as a TextView's text. It
 * fills a view handed back instead of making a new one, and it gives null past the end.
 */
package com.branoro.widget.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayWheelAdapterTest {

    @Test
    public void itemsShowTheTextsGiven() {
        String[] units = {"Miles", "Kilometers"};
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(RuntimeEnvironment.getApplication(), units);

        assertEquals(2, adapter.getItemsCount());
        TextView first = (TextView) adapter.getItem(0, null, null);
        assertEquals("Miles", first.getText().toString());
        // a view handed back is reused for another item
        assertEquals(first, adapter.getItem(1, first, null));
        assertEquals("Kilometers", first.getText().toString());
        // Index 2 is one past the last of the two items.
        assertNull(adapter.getItem(2, null, null));
    }
}
