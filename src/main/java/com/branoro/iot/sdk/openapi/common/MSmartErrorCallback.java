package com.branoro.iot.sdk.openapi.common;

/**
 * Common part of all SDK callbacks: the error branch.
 */
public interface MSmartErrorCallback {

	/**
	 * errMsg carries both the SDK code and the sub code.
	 */
	void onError(MSmartErrorMessage errMsg);
}
