package com.branoro.air.ui.activity.geo;

/**
 * EventBus event about the geofence of one appliance.
 */
public class GeoEvent {

    /**
     * Immutable; it carries only the appliance id.
     */
    private final String applianceId;

    public GeoEvent(String applianceId) {
        this.applianceId = applianceId;
    }

    public String getApplianceId() {
        return applianceId;
    }
}
