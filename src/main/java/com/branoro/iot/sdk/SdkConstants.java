/*
 * Re-exports MSmartConstant's members under the SDK package's own interface name.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartConstant;

public interface SdkConstants extends MSmartConstant {
}
