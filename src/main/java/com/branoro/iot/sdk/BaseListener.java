/*
 * Listener base type that inherits MSmartErrorCode and declares nothing itself.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorCode;

public interface BaseListener extends MSmartErrorCode {
}
