package com.branoro.iot.sdk.openapi.common;

/**
 * Common super type of the managers' key definitions; declares nothing itself.
 */
public interface MSmartKeyDefine {
}
