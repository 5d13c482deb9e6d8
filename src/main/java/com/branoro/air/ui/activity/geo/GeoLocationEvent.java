/*
 * Empty marker event that GeoHelper posts on EventBus after caching a device location.
 */
package com.branoro.air.ui.activity.geo;

public class GeoLocationEvent {

    public GeoLocationEvent() {
    }
}
