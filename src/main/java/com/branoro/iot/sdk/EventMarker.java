package com.branoro.iot.sdk;

/**
 * Marker type with no members.
 */
public interface EventMarker {
}
