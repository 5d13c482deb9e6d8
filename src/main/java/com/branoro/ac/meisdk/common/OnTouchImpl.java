/*
 * Turns raw touch events into gesture callbacks. onTouch records the touched view, calls onUp when
 * a gesture ends or is cancelled, and then passes the event to a GestureDetector that calls back
 * into this same object. Subclasses override the callbacks they need; getCurView gives them the
 * view being touched.
 */
package com.branoro.ac.meisdk.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnTouchImpl extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private Context mContext;
	private GestureDetector mDetector;
	private View mView;

	public OnTouchImpl(Context context) {
		// Must be assigned first, because the detector on the next line is built from
		// getContext().
		mContext = context;
		mDetector = new GestureDetector(getContext(), this);
		mDetector.setIsLongpressEnabled(false);
	}

	public boolean onTouch(View v,
			MotionEvent ev) {
		if (null != v && v != mView) {
			mView = v;
		}
		if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			// GestureDetector has no onUp callback of its own, so this line is what calls it, on
			// both release and cancel.
			onUp(ev);
		}
		return this.mDetector.onTouchEvent(ev);
	}

	public Context getContext() {
		return mContext;
	}

	public final android.view.View getCurView() {
		return mView;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * Returning true claims ACTION_DOWN, so onTouch returns true and the view keeps receiving the
	 * rest of the gesture.
	 */
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public boolean onUp(MotionEvent e) {
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
