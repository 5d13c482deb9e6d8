package com.branoro.iot.sdk;

/**
 * This is a ResultCallback2 fixed to a Boolean result.
 */
public interface BooleanCallback extends ResultCallback2<Boolean> {
}
