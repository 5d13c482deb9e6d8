/*
 * Checks that a SearchEditText built with its constructor, rather than inflated from a layout,
 * still wires its parts: the keyboard's search action calls the registered listener once, and
 * clicking the cancel view empties the text and hides that view.
 */
package com.branoro.widget.searchbar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.branoro.air.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchEditTextTest {

    @Test
    public void aSearchFieldBuiltInCodeClearsAndReportsSearchesAsAnInflatedOne() {
        SearchEditText search = new SearchEditText(RuntimeEnvironment.getApplication());
        // An array holds the count so the lambda can change it.
        int[] searches = {0};
        search.setEditorSearchListener(() -> searches[0]++);
        View cancel = search.findViewById(R.id.cancelIV);

        search.getSearchEditText().setText("Berlin");
        search.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, searches[0]);
        cancel.performClick();
        assertEquals("", search.getSearchEditText().getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
    }
}
