package com.branoro.iot.sdk;

/**
 * This is a ResultCallback fixed to a Boolean result.
 */
public interface BooleanCallback extends ResultCallback<Boolean> {
}
