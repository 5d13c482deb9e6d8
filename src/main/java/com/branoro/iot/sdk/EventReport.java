/*
 * Collects report fields as string key/value pairs; the typed setters and putParam all write into
 * one shared map, which getParams hands out directly.
 */
package com.branoro.iot.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EventReport {

    /**
     * Insertion order is kept, so fields iterate in the order first set, and setting a key again
     * replaces its value in place.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public void setScene(int scene) {
        params.put("scene", "" + scene);
    }

    public void setReportType(int reportType) {
        params.put("reportType", "" + reportType);
    }

    public void setTimestamp(String timestamp) {
        params.put("timestamp", timestamp);
    }

    public String getExtras() {
        return params.get("extras");
    }

    public Map<String, String> getParams() {
        // Returns the live map, not a copy, so a caller's changes alter this report.
        return params;
    }

    public void setExtras(String extras) {
        params.put("extras", extras);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

}
