/*
 * Declares no members of its own beyond those inherited from BaseListener.
 */
package com.branoro.iot.sdk;

public interface SdkListener extends BaseListener {
}
