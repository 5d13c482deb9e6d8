package com.branoro.iot.sdk.openapi.common;

/**
 * Callback of an SDK call that has no result.
 */
public interface MSmartCallback extends MSmartErrorCallback {

	/**
	 * There is no result to pass. Errors arrive through the inherited onError.
	 */
	void onComplete();
}
