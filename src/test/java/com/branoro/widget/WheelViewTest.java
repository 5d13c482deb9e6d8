/*
 * Drives WheelView through an adapter of 0 to 59 shown as two digits, laid out 100 by 250 px. It
 * uses setCurrentItem and slow simulated drags, then checks the current item and the values the
 * changing listener reports. Each drag dispatches touch events, draws a frame after each move, and
 * advances the main looper one second so the wheel's settling scroll ends before the asserts.
 */
package com.branoro.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.widget.adapters.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    // Five visible items in 250 px: each item is 50 px high
    private static final int ITEM_HEIGHT = 50;

    private NumericWheelAdapter adapter;
    private WheelView wheel;
    /**
     * Off-screen bitmap of the same size as the layout, which drag draws each frame into.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 5 * ITEM_HEIGHT, Bitmap.Config.ARGB_8888));
    // The values the changed-listener was told, as the adapter shows them
    private final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // With %02d, item 7 shows as "07" and item 0 as "00".
        adapter = new NumericWheelAdapter(context, 0, 59, "%02d");
        wheel = new WheelView(context, null);
        wheel.setViewAdapter(adapter);
        // The wheel must be measured and laid out before any touch; the drag distances in the
        // tests are sized from this 250 px height in ITEM_HEIGHT units.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5 * ITEM_HEIGHT, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 5 * ITEM_HEIGHT);
        // Stores the shown text of each new item, so picked reads as values and not as indices.
        wheel.addChangingListener((w, oldValue, newValue) -> picked.add(adapter.getItemText(newValue).toString()));
    }

    /** Drags slowly (no fling) by dy px, finger down being positive, and lets the wheel settle. */
    private void drag(int dy) {
        // y = 125 is the vertical middle of the view; events 1 s apart keep the gesture slow.
        long t = 1000;
        int y = 125;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Each move covers one more quarter of dy: for dy = -110 the finger reaches 97.5, 70,
            // 42.5 and then 15.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 1000, MotionEvent.ACTION_MOVE, 50, y + dy * step / 4f, 0));
            // each frame redraws the items, reusing their views
            wheel.draw(canvas);
        }
        // The release comes 2 s after the last move, at the same final position.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 50, y + dy, 0));
        // One simulated second lets the settling scroll finish and its listener calls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void setCurrentItemReportsThePickedValue() {
        // Without animation, the item changes at once and is reported once.
        wheel.setCurrentItem(7);
        assertEquals(7, wheel.getCurrentItem());
        assertEquals(List.of("07"), picked);

        // animated, the wheel scrolls there and reports each item it passes
        picked.clear();
        wheel.setCurrentItem(9, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, wheel.getCurrentItem());
        assertEquals(List.of("08", "09"), picked);
    }

    @Test
    public void dragPicksTheItemItStopsOn() {
        List<String> scrolling = new ArrayList<>();
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                scrolling.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                scrolling.add("finished");
            }
        });
        wheel.setCurrentItem(10);
        // The start is set before clearing, so only the drag's changes are recorded.
        picked.clear();

        // finger up by two items and a bit: the wheel settles two items on
        drag(-2 * ITEM_HEIGHT - 10);

        // 110 px is 2.2 items; landing on 10 + 2 shows the fraction was dropped.
        assertEquals(12, wheel.getCurrentItem());
        assertEquals(List.of("11", "12"), picked);
        // The whole gesture, settling included, gives one start and one finish.
        assertEquals(List.of("started", "finished"), scrolling);
    }

    @Test
    public void cyclicWheelWrapsAround() {
        wheel.setCyclic(true);

        // A finger moving down by one item steps back from 0, which in cyclic mode gives 59.
        drag(ITEM_HEIGHT);
        assertEquals(59, wheel.getCurrentItem());
        // Up two items from 59 wraps through 00 to 01.
        drag(-2 * ITEM_HEIGHT);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals(List.of("59", "00", "01"), picked);
    }

    @Test
    public void wheelThatIsNotCyclicStopsAtTheEnds() {
        // Not cyclic, dragging down from item 0 leaves it at 0 and reports nothing.
        drag(2 * ITEM_HEIGHT);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals(List.of(), picked);

        wheel.setCurrentItem(58);
        // Three items up from 58 can reach only 59, the last item.
        drag(-3 * ITEM_HEIGHT);
        assertEquals(59, wheel.getCurrentItem());
        assertEquals(List.of("58", "59"), picked);
    }
}
