package com.branoro.iot.sdk.openapi.event;

/**
 * Common super type of the SDK's event code definitions; declares nothing itself.
 */
public interface MSmartEventCode {
}
