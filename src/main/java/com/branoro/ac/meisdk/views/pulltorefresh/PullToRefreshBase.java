/*
 * Places one child scrolling view in a vertical LinearLayout and turns a downward drag from its
 * top into a refresh. Subclasses build the child, say when it is at its top and size the header.
 * onInterceptTouchEvent takes over the gesture once the finger has moved down past the touch slop
 * while the child is at its top; onTouchEvent then sizes the header and decides what happens on
 * release. While refreshing, touches go to the child untouched until onRefreshComplete clears the
 * flag and closes the header.
 */
package com.branoro.ac.meisdk.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds a scrolling view and lets the user pull it down from its top: the pull opens a header by half the finger's
 * travel; let go past the threshold, the header stays open and the listener is told to refresh until
 * onRefreshComplete closes it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The open header height and the refresh threshold are both 48 dp, for example 96 px at
        // density 2.
        mRefreshHeight = (int) (48 * getResources().getDisplayMetrics().density);
        // Called from this constructor, so it runs before the subclass's own constructor body and
        // field initialisers; a subclass field it assigns must have no initialiser, or that
        // initialiser overwrites the assignment.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the view shows its very top, so a pull down opens the header.
     */
    protected abstract boolean isReadyForPull();

    protected abstract void setHeaderHeight(int height);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Whether the view may scroll past its ends.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mRefreshableView.setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled or already refreshing, the child gets every event and no new pull starts.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartY = event.getY();
            mPulling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - mStartY > mTouchSlop
                && isReadyForPull()) {
            // Only a downward move past the slop while the child is at its top starts a pull; once
            // this returns true, the rest of the gesture goes to onTouchEvent.
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPulling) {
            return false;
        }
        // The header opens by half the finger's travel from the DOWN point, slop included, and
        // never goes below 0; for example, a 200 px drag gives 100 px.
        int height = Math.max(0, (int) (event.getY() - mStartY) / 2);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(height);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                // Only a lift, not a cancel, at or past the threshold refreshes. At density 2 that
                // means 96 px of header from 192 px of drag, while a 180 px drag gives 90 px and
                // closes the header again.
                if (height >= mRefreshHeight && event.getAction() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    setHeaderHeight(mRefreshHeight);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
