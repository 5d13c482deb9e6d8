package com.branoro.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() method is called whenever the wheel begins to be
 * scrolled, the onScrollingFinished() method is called after the wheel stops
 * scrolling.
 * <p>
 * Client code can react such two events in own way, for example, it can lock
 * the wheel while the wheel spins, and unlock it afterwards.
 *
 */
public interface OnWheelScrollListener
{
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
