package com.branoro.iot.sdk.openapi.event;

/**
 * Listener of SDK events. The event center calls onSDKEventNotify, which hands the event on to
 * onEvent.
 */
public interface MSmartEventListener {

	void onEvent(MSmartEvent event);

	/**
	 * Override onEvent. Overriding this method instead bypasses onEvent for every event.
	 */
	default void onSDKEventNotify(MSmartEvent event) {
		onEvent(event);
	}
}
