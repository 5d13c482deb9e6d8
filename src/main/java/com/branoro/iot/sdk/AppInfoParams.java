/*
 * Collects app and terminal details as string key/value pairs in the params map inherited from
 * DefaultConfigParams. Each setter writes one fixed key, and numeric values are turned into
 * decimal strings first.
 */
package com.branoro.iot.sdk;

/**
 * App and terminal info parameters.
 */
public class AppInfoParams extends DefaultConfigParams {


    /**
     * Numeric setters build the string with "" + value, so setSdkType(3) stores "3". Setting the
     * same key again replaces the earlier value.
     */
    public void setSdkType(final int sdkType) {
        this.params.put("sdkType", "" + sdkType);
    }

    public void setTerminalType(final String terminalType) {
        this.params.put("terminalType", terminalType);
    }

    public void setOsType(final int osType) {
        this.params.put("osType", "" + osType);
    }

    /**
     * The key is spelled "appID" with a capital ID, unlike the method name, so readers of the map
     * must use that exact spelling.
     */
    public void setAppId(final String appID) {
        this.params.put("appID", appID);
    }

    public void setTerminalBrand(final String terminalBrand) {
        this.params.put("terminalBrand", terminalBrand);
    }

    public void setSdkVersion(final int sdkVersion) {
        this.params.put("sdkVersion", "" + sdkVersion);
    }

    public void setAppName(final String appName) {
        this.params.put("appName", appName);
    }

    public void setAppPackage(final String appPackage) {
        this.params.put("appPackage", appPackage);
    }

    public void setUserAccount(final String userAccount) {
        this.params.put("userAccount", userAccount);
    }

    public void setAppVersion(final String appVersion) {
        this.params.put("appVersion", appVersion);
    }

    public void setOsVersion(final int osVersion) {
        this.params.put("osVersion", "" + osVersion);
    }

    public void setSdkVersionName(final String sdkVersionName) {
        this.params.put("sdkVersionName", sdkVersionName);
    }

    /**
     * A long is stored the same way, so setCoastTime(1500L) stores "1500".
     */
    public void setCoastTime(long coastTime) {
        this.params.put("coastTime", "" + coastTime);
    }
}
