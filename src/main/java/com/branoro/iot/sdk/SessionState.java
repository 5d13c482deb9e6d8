/*
 * Holds per-device session data (address, serial, token, key, SSID, type and readiness) together
 * with a rolling record of the last ten request sequences. Setters are synchronized, while getters
 * read the fields directly. isDuplicateSequence both checks a sequence against that record and
 * stores it, so every call changes the state.
 */
package com.branoro.iot.sdk;

/**
 * Session state
 */
public class SessionState {
    public String sn;
    public String ip;
    public String userId;
    public boolean online;
    public String ssid;
    /**
     * Device type
     */
    public String deviceType;
    /**
     * Session ready
     */
    public boolean ready;
    /**
     * Request serial No.
     */
    public int sequence;
    /**
     * Request token
     */
    public String token;
    /**
     * Request key
     */
    public String key;
    /**
     * Ring of the last ten sequences seen. reset() fills it with 0xffff, and writeIndex marks the
     * slot to be overwritten next.
     */
    public Integer[] recentSeqs;
    public int writeIndex;
    public int retries;

    {
        // This initializer runs before the constructor body, so recentSeqs already exists when
        // reset() fills it. retries starts at 1 and has no setter here.
        sn = null;
        ip = null;
        online = false;
        token = null;
        key = null;
        ssid = null;
        deviceType = null;
        ready = false;
        recentSeqs = new Integer[10];
        writeIndex = 0;
        retries = 1;
        userId = null;
    }

    public SessionState() {
        reset();
    }

    /**
     * 设置设备SN码
     */
    public synchronized void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * 获取设备SN码
     */
    public String getSn() {
        return sn;
    }

    /**
     * 设置设备连接的IP地址
     */
    public synchronized void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 设置连接状态
     */
    public synchronized void setOnline(boolean status) {
        this.online = status;
    }

    /**
     * 连接状态
     */
    public boolean isOnline() {
        return online;
    }

    public synchronized void reset() {
        // RecentSeqs
        for (int i = 0; i < recentSeqs.length; i++) {
            recentSeqs[i] = 0xffff;
        }
        writeIndex = 0;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Get request sequence
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Update request serial No.
     */
    public synchronized void setSequence(int sequence) {
        // Values wrap at 65530, so 65531 is stored as 1. A negative input stays negative because
        // Java's % keeps the sign.
        this.sequence = sequence % 65530;
    }

    /**
     * Get request secrect
     */
    public String getToken() {
        return token;
    }

    /**
     * Set request secrect
     */
    public synchronized void setToken(String token) {
        this.token = token;
    }

    /**
     * Get request key
     */
    public String getKey() {
        return key;
    }

    /**
     * Set request key
     */
    public synchronized void setKey(String key) {
        this.key = key;
    }

    /**
     * Update device ssid
     */
    public synchronized void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Get device ssid
     */
    public String getSsid() {
        return ssid;
    }

    /**
     * Session is ready
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Update ready
     */
    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Update device type
     *
     * @param deviceType Device type hex string
     */
    public synchronized void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Retries times
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Returns false when the sequence is already in the ring. It returns true only when the
     * sequence is absent and passes the comparison against max, which tracks the entries scanned
     * with a 0xFFFF - 35 wraparound margin, or when max is 0xFFFF, as with reset values. Example
     * on a fresh session: 5 raises max to 0xFFFF, so the call returns true and stores 5; a second
     * call with 5 matches slot 0 at once and returns false.
     */
    public boolean isDuplicateSequence(int sequence) {
        boolean result = false;
        int max = 0;
        int i = 0;
        while (i < recentSeqs.length && sequence != recentSeqs[i]) {
            if (recentSeqs[i] > max) {
                if (recentSeqs[i] - max > 0xFFFF - 35) {
                    max = recentSeqs[i];
                }
            } else if (recentSeqs[i] < max) {
                if (max - recentSeqs[i] < 0xFFFF - 35 || max == 0xFFFF) {
                    max = recentSeqs[i];
                }
            }
            i++;
        }
        if (i >= recentSeqs.length) {
            if (sequence > max || (max - sequence > 0xFFFF - 35) || max == 0xFFFF) {
                result = true;
            }
        }
        // The sequence is recorded even when it was found, so repeats also take up ring slots.
        recentSeqs[writeIndex] = sequence;
        writeIndex = (writeIndex + 1) % recentSeqs.length;
        return result;
    }
}
