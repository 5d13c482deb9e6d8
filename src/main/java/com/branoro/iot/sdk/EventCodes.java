/*
 * Event code type that inherits MSmartEventCode and declares nothing itself.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.event.MSmartEventCode;

public interface EventCodes extends MSmartEventCode {
}
