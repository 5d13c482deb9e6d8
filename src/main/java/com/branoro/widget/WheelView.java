package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.branoro.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It draws the visible items of its adapter around the current item in the
 * middle, scrolls and flings by touch, and settles on the item nearest the middle. A cyclic wheel
 * goes on from the last item to the first; a wheel that is not stops at its first and last items.
 */
public class WheelView extends View {

    // Default count of visible items
    private static final int DEF_VISIBLE_ITEMS = 5;

    // Duration (ms) of the scroll that settles the wheel, and of an animated setCurrentItem
    private static final int JUSTIFY_DURATION = 200;
    private static final int SCROLL_DURATION = 400;

    // Pause (ms) between two steps of a scroll animation
    private static final int FRAME_DELAY = 10;

    // Colour of the lines above and below the current item
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    // How far (px) the items are moved from their rest place; positive is down
    private int scrollingOffset;
    /**
     * True from startScrolling to finishScrolling, so scroll listeners never hear start or finish
     * twice in a row.
     */
    private boolean isScrollingPerformed;

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position at the last animation step. Each step moves the items by the difference.
     */
    private int lastScrollY;
    /**
     * Main looper, so animation steps run on the thread that draws the view.
     */
    private Handler animationHandler = new Handler(Looper.getMainLooper());

    // Item views, one per drawn place, handed back to the adapter for reuse
    private List<View> itemViews = new ArrayList<>();

    private Paint linePaint = new Paint();

    private List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Holding a finger still before a drag must not stop the drag.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Item views of the old adapter are dropped, since they may not suit the new one. currentItem
     * is kept, and the wheel is put back at rest.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        stopAnimation();
        scrollingOffset = 0;
        requestLayout();
        finishScrolling();
    }

    /**
     * count must be above 0: getItemHeight divides by it.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes the item at index current and tells the changing listeners. A cyclic wheel takes an
     * index outside its items round the wheel; otherwise such an index is ignored. Animated, the
     * wheel scrolls there (the short way round when cyclic) and the listeners hear of each item
     * passed.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (isCyclic) {
            // Java's % keeps the sign, so one more step is needed. For -1 with 5 items: (-1 + 5) %
            // 5 = 4.
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Already current and at rest: listeners are not told again.
        if (index == currentItem && scrollingOffset == 0) {
            return;
        }
        // Before layout the item height is 0, so the wheel jumps instead.
        if (animated && getItemHeight() > 0) {
            int items = index - currentItem;
            // The short way round. With 10 items, going from 1 to 9 gives 8, which becomes 8 - 10
            // = -2.
            if (isCyclic && Math.abs(items) > count / 2) {
                items -= Integer.signum(items) * count;
            }
            startScrolling();
            // Later items come to the middle by moving up, hence the minus sign. Taking off
            // scrollingOffset makes the scroll end at rest. Example: 2 items of 50 px with offset
            // 10 gives -110.
            scroll(-items * getItemHeight() - scrollingOffset, SCROLL_DURATION);
        } else {
            stopAnimation();
            scrollingOffset = 0;
            if (index != currentItem) {
                changeItem(index);
            }
            finishScrolling();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    /**
     * Once laid out the wheel's height is shared out among the visible items.
     */
    private int getItemHeight() {
        // 0 until laid out; callers check for that before dividing by it.
        return getHeight() / visibleItems;
    }

    /**
     * Listeners are told even when index equals currentItem; callers check first.
     */
    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a size from the layout the wheel is as wide as its widest item and shows
        // visibleItems items of the tallest item's height.
        int width = 0;
        int itemHeight = 0;
        View item = null;
        for (int i = 0; i < getItemsCount(); i++) {
            // The previous item's view is offered back for reuse while measuring.
            item = viewAdapter.getItem(i, item, null);
            if (item != null) {
                item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                width = Math.max(width, item.getMeasuredWidth());
                itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
            }
        }
        // resolveSize takes the spec's size when EXACTLY, and at most that size when AT_MOST.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (itemHeight == 0 || count == 0) {
            return;
        }
        // Top of the current item; one more item on each side shows while the wheel moves.
        int centerTop = (getHeight() - itemHeight) / 2;
        // With 5 visible items, side is 3, so 7 places are drawn.
        int side = visibleItems / 2 + 1;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = -side; i <= side; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Places run from 0 to 2 * side. Each keeps its own view, which is offered back as
            // convertView on the next draw.
            int place = i + side;
            while (itemViews.size() <= place) {
                itemViews.add(null);
            }
            View item = viewAdapter.getItem(index, itemViews.get(place), null);
            if (item == null) {
                continue;
            }
            itemViews.set(place, item);
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            // Laid out at the origin; the canvas translation below puts it in place.
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed, so a disabled or empty wheel passes no touches on.
        if (!isEnabled() || getItemsCount() == 0 || getItemHeight() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // The wheel keeps a vertical drag from a scrolling parent.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A fling leaves the scroller running; the animation then settles the wheel when it ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // No fling was started: settle now.
            justify();
        }
        return true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // The finger takes over from any running scroll at the current offset.
            stopAnimation();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is last y minus new y, so its negation is the finger's move down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            // The fling starts at 0 with bounds wide enough to leave it unclipped. doScroll
            // handles the ends of a non-cyclic wheel.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            animationHandler.post(animation);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tapped item, counted from the current one in the middle
            int items = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / getItemHeight());
            int index = currentItem + items;
            int count = getItemsCount();
            if (isCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                // A tap on a blank place past an end is not a click.
                return false;
            }
            for (OnWheelClickedListener listener : clickingListeners) {
                listener.onItemClicked(WheelView.this, index);
            }
            return true;
        }
    };

    /**
     * Moves the items by delta px. Each time the offset passes half an item the next item becomes
     * current; a wheel that is not cyclic goes no further than its ends.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        scrollingOffset += delta;
        // Rounds to the nearest whole item: an offset of 30 with 50 px items gives (30 + 25) / 50
        // = 1, and 20 gives 0. A positive count means the items moved down, so earlier items come
        // into the middle.
        int items = (scrollingOffset + (scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
        int index = currentItem - items;
        if (isCyclic) {
            index = (index % count + count) % count;
        } else if (index < 0) {
            // Clamped at the first item; the leftover movement stays in scrollingOffset.
            items = currentItem;
            index = 0;
        } else if (index >= count) {
            items = currentItem - count + 1;
            index = count - 1;
        }
        // Keeps the offset within about half an item of the new current item.
        scrollingOffset -= items * itemHeight;
        // Pushing past an end is undone and a running fling is stopped there.
        if (!isCyclic && (index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        if (index != currentItem) {
            changeItem(index);
        }
        invalidate();
    }

    /**
     * Scrolls the current item back into the middle.
     */
    private void justify() {
        if (scrollingOffset != 0) {
            scroll(-scrollingOffset, JUSTIFY_DURATION);
        } else {
            finishScrolling();
        }
    }

    private void scroll(int distance, int duration) {
        // Only one animation runnable is ever posted at a time.
        stopAnimation();
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        animationHandler.post(animation);
    }

    private void stopAnimation() {
        animationHandler.removeCallbacks(animation);
        scroller.forceFinished(true);
    }

    private Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Brings getCurrY up to the current time.
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // doScroll takes a step, not a position.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                animationHandler.postDelayed(this, FRAME_DELAY);
            } else {
                // A fling ends anywhere: it is followed by the settling scroll.
                justify();
            }
        }
    };

    /**
     * Only the first call of a scroll reaches the listeners.
     */
    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
