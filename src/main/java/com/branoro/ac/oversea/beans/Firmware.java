package com.branoro.ac.oversea.beans;

/**
 * A device's firmware as the OTA query answers it: status 0 up to date, 1 update available,
 * 2 updating, 3 update failed; auto 1 = update by itself.
 */
public class Firmware {
    /**
     * Kept as the raw code. Nothing here holds it to 0..3, so readers must allow for other values.
     */
    private int status;
    private int auto;
    private String version;
    private String updateVersion;
    private String updateVersionDesc;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAuto() {
        return auto;
    }

    public void setAuto(int auto) {
        this.auto = auto;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateVersionDesc() {
        return updateVersionDesc;
    }

    public void setUpdateVersionDesc(String updateVersionDesc) {
        this.updateVersionDesc = updateVersionDesc;
    }
}
