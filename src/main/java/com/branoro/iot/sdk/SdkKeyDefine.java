/*
 * Adds no members of its own, only inheriting those of MSmartKeyDefine.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartKeyDefine;

public interface SdkKeyDefine extends MSmartKeyDefine {
}
