/*
 * Holds the device, client, locale, location and search settings sent with a search, mapped to the
 * server's property names by Jackson annotations on the private fields. Fields are boxed types, so
 * an unset value is null. The setters for numbers and flags take primitives, so once such a value
 * is set it cannot be cleared back to null through them. Only the user ID, request ID and
 * result-update flag can be read back.
 */
package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request info sent as JSON with every search. Unset values stay null and are left out of the
 * JSON.
 */
public class HoundRequestInfo {

    @JsonProperty("DeviceOSVersion")
    private String deviceOSVersion;

    @JsonProperty("DeviceApiVersion")
    private Integer deviceApiVersion;

    @JsonProperty("DeviceID")
    private String deviceId;

    @JsonProperty("DeviceName")
    private String deviceName;

    @JsonProperty("ClientVersion")
    private String clientVersion;

    @JsonProperty("ClientVersionCode")
    private Integer clientVersionCode;

    @JsonProperty("InstallationID")
    private String installationId;

    @JsonProperty("Charging")
    private Boolean charging;

    @JsonProperty("PhoneType")
    private String phoneType;

    @JsonProperty("NetworkType")
    private String networkType;

    /** Seconds since the epoch. */
    @JsonProperty("TimeStamp")
    private Long timeStamp;

    @JsonProperty("TimeZone")
    private String timeZone;

    @JsonProperty("Country")
    private String country;

    @JsonProperty("Language")
    private String language;

    @JsonProperty("UserID")
    private String userId;

    @JsonProperty("RequestID")
    private String requestId;

    @JsonProperty("Latitude")
    private Double latitude;

    @JsonProperty("Longitude")
    private Double longitude;

    @JsonProperty("PositionHorizontalAccuracy")
    private Double positionHorizontalAccuracy;

    /**
     * A double allows fractional seconds such as 1.5.
     */
    @JsonProperty("MaxSilenceSeconds")
    private Double maxSilenceSeconds;

    /** "US" or "METRIC". */
    @JsonProperty("DeviceUnitPreference")
    private String deviceUnitPreference;

    @JsonProperty("WakeUpPattern")
    private String wakeUpPattern;

    /** When TRUE the server may send updates of results after the response. */
    @JsonProperty("ResultUpdateAllowed")
    private Boolean resultUpdateAllowed;

    public void setDeviceOSVersion(String deviceOSVersion) {
        this.deviceOSVersion = deviceOSVersion;
    }

    /**
     * The int is boxed on assignment, so the field becomes non-null even for 0.
     */
    public void setDeviceApiVersion(int deviceApiVersion) {
        this.deviceApiVersion = deviceApiVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setClientVersionCode(int clientVersionCode) {
        this.clientVersionCode = clientVersionCode;
    }

    public void setInstallationId(String installationId) {
        this.installationId = installationId;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * Expects seconds, so a millisecond clock must be divided first, e.g.
     * System.currentTimeMillis() / 1000.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Null until setUserId is called with a value.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Takes a String, so unlike the primitive setters it can reset the ID to null.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Latitude, longitude and accuracy have independent setters; nothing here checks their ranges
     * or that they are set together.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPositionHorizontalAccuracy(double positionHorizontalAccuracy) {
        this.positionHorizontalAccuracy = positionHorizontalAccuracy;
    }

    public void setMaxSilenceSeconds(double maxSilenceSeconds) {
        this.maxSilenceSeconds = maxSilenceSeconds;
    }

    public void setDeviceUnitPreference(String deviceUnitPreference) {
        this.deviceUnitPreference = deviceUnitPreference;
    }

    public void setWakeUpPattern(String wakeUpPattern) {
        this.wakeUpPattern = wakeUpPattern;
    }

    /**
     * Returns the boxed value, which is null when never set; assigning it straight to a boolean
     * would then throw NullPointerException on unboxing.
     */
    public Boolean getResultUpdateAllowed() {
        return resultUpdateAllowed;
    }

    /**
     * Storing false still gives a non-null field, which is distinct from never having called this
     * setter.
     */
    public void setResultUpdateAllowed(boolean resultUpdateAllowed) {
        this.resultUpdateAllowed = resultUpdateAllowed;
    }
}
