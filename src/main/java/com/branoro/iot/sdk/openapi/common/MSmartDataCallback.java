package com.branoro.iot.sdk.openapi.common;

/**
 * Callback of an SDK call that has a result.
 */
public interface MSmartDataCallback<T> extends MSmartErrorCallback {

	/**
	 * Errors arrive through the inherited onError.
	 */
	void onComplete(T result);
}
