/*
 * Turns touches on a view into gesture callbacks. onTouch remembers the touched view, calls onUp
 * when a touch ends or is cancelled, and then passes the event to a GestureDetector that calls
 * this object's gesture methods. The defaults claim down, single tap up and scroll, and let double
 * tap, fling and confirmed tap pass. Subclasses override the hooks they need and read the view
 * through getCurView.
 */
package com.branoro.air.ui.version4.action;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchImpl extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private Context mContext;
    private GestureDetector mDetector;
    private View mView;

    public OnTouchImpl(Context context) {
        this.mContext = context;
        mDetector = new GestureDetector(getContext(), this);
        // With long press off, holding a finger still never reaches onLongPress.
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps the last non-null view given, so getCurView returns the view of the current
        // gesture.
        if (null != v && v != mView) {
            mView = v;
        }

        // onUp runs before the detector sees the event, on ACTION_CANCEL as well as ACTION_UP, and
        // its result is ignored.
        if (event.getAction() == MotionEvent.ACTION_CANCEL
         || event.getAction() == MotionEvent.ACTION_UP) {
            onUp(event);
        }
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector's answer for ACTION_DOWN is what onTouch returns, so false here would stop
        // the later moves and the up from reaching this listener.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public boolean onUp(MotionEvent event) {
        return true;
    }

    public Context getContext() {
        return mContext;
    }

    public final View getCurView() {
        return mView;
    }
}
