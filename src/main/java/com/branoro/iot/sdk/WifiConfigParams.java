/*
 * Holds the settings for a Wi-Fi configuration run: timing, retries, mode, status, country
 * channels, and device and cloud identifiers. Most members are plain getters and setters. setIds
 * also derives a hex string from the id list, and setMode keeps the mode within its accepted
 * values.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartCountryChannel;

public class WifiConfigParams extends ContextHolder {
    /**
     * Timeout and retry count default to zero and mode to 1; status starts at -1 until setStatus
     * is called.
     */
    public int      connectTimeout = 0;
    public int      retryCount     = 0;
    public byte     mode           = 1;
    public String   extra          = null;
    public byte               status         = -1;
    public   MSmartCountryChannel[] countryChannels = null;

    public String remark = null;

    public String deviceId;
    public String cipher;
    public String address;
    public String sign;
    public String host;
    public String region;
    public String version;
    public String appId;
    public String token;
    public   String idsHex;
    public int[] ids;

    /**
     * Each id is cast to a byte, so only its low 8 bits are kept: 256 and 0 give the same hex
     * pair. Null ids leave the previous idsHex unchanged. Returns this, so calls can be chained.
     */
    public WifiConfigParams setIds(int[] ids) {
        this.ids = ids;
        if (ids != null) {
            StringBuilder sb = new StringBuilder();
            for (int fid : ids) {
                byte field = (byte) fid;
                sb.append(ByteUtils.byteToHex(field));
            }
            idsHex = sb.toString();
        }
        return this;
    }

    public void setRemark(String field) {
        this.remark = field;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getAddress() {
        return address;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getIdsHex() {
        return idsHex;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSign() {
        return sign;
    }

    public void setHost(String field) {
        this.host = field;
    }

    public String getAppId() {
        return appId;
    }

    public void setVersion(String field) {
        this.version = field;
    }

    public String getHost() {
        return host;
    }

    public void setRegion(String field) {
        this.region = field;
    }

    public String getVersion() {
        return version;
    }

    public String getRegion() {
        return region;
    }

    public void setStatus(byte field) {
        this.status = field;
    }

    public void setDeviceId(String field) {
        this.deviceId = field;
    }

    public void setAddress(String field) {
        this.address = field;
    }

    public void setRetryCount(int field) {
        this.retryCount = field;
    }

    public byte getMode() {
        return mode;
    }

    public void setConnectTimeout(int field) {
        this.connectTimeout = field;
    }

    public void setExtra(String field) {
        this.extra = field;
    }

    public void setCountryChannels(MSmartCountryChannel[] field) {
        this.countryChannels = field;
    }

    public void setMode(byte field) {
        // Only 0, 1 and 2 are stored as given. Any other value, such as 5, falls back to the
        // default 1.
        if (field != 0 && field != 1 && field != 2) {
            this.mode = 1;
        } else {
            this.mode = field;
        }
    }
}
