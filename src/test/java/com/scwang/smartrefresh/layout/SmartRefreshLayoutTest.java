/*
 * Checks under Robolectric that a SmartRefreshLayout wrapping a ListView calls its refresh
 * listener twice. The first call comes from a simulated finger drag downwards. The second comes
 * from autoRefresh, once finishRefresh has ended the first refresh.
 */
package com.scwang.smartrefresh.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartRefreshLayoutTest {

    @Test
    public void aPullDownAndAutoRefreshEachCallTheRefreshListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        layout.addView(new ListView(activity));
        activity.setContentView(layout);
        // A one-element array lets the lambda count calls, since a lambda may only capture
        // effectively final locals.
        int[] refreshes = new int[1];
        layout.setOnRefreshListener(refreshLayout -> refreshes[0]++);
        // Runs the tasks queued on the main looper so the setup work is done before the touches
        // are sent.
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Thirty moves step down in 30-pixel increments from y=30 to y=900, 890 px below the down
        // point at y=10, each 30 ms after the last.
        for (int y = 30; y <= 900; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The up event ends the drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 950, MotionEvent.ACTION_UP, 100, 900, 0));
        // Exactly one refresh is expected at this point.
        assertEquals(1, refreshes[0]);

        // The first refresh is ended before autoRefresh is called, and the count must then be
        // exactly two.
        layout.finishRefresh();
        layout.autoRefresh();
        assertEquals(2, refreshes[0]);
    }
}
