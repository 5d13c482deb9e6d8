package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the Wi-Fi firmware check.
 */
public class CheckFirmwareResult {
    /**
     * Both are plain strings; nothing here checks or parses the url.
     */
    public String url;
    public String wifiUpdateInfo;
}
