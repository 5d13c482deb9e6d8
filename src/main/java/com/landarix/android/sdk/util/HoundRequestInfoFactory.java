/*
 * Collects device, app, network and locale details into a HoundRequestInfo. fill sets every field
 * in one pass, and getDefault creates a new instance and fills it. Static fields cache values that
 * stay fixed for the process, such as the device id, device name and app version. Battery, phone
 * type, network, time and locale are read fresh on each fill. The installation id is kept in a
 * private SharedPreferences file so it survives restarts.
 */
package com.landarix.android.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.java.utils.Strings;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class HoundRequestInfoFactory {

    private static final String PREFERENCE_FILE_NAME = "service_interface";
    /**
     * -1 marks "not loaded yet"; getVersionCode loads it once its value is below zero.
     */
    private static int versionCode = -1;
    private static String versionName;
    private static String deviceId;
    private static String deviceName;

    public static String getDeviceId(Context context) {
        // A null result is not cached, so the setting is queried again on the next call.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public static String getDeviceName() {
        if (deviceName == null) {
            deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return deviceName;
    }

    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                // Looking up the app's own package is not expected to fail, so
                // NameNotFoundException is rethrown unchecked.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("This should never happen", e);
            }
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        if (versionCode < 0) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("This should never happen", e);
            }
        }
        return versionCode;
    }

    public static String getInstallationId(Context context) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences(HoundRequestInfoFactory.PREFERENCE_FILE_NAME, 0);
        if (!preferences.contains("InstallationId")) {
            // commit() writes synchronously, so the getString that follows sees the new id. The
            // first call creates a random UUID, and later calls return the same one while the
            // preference exists.
            preferences.edit()
                    .putString("InstallationId", UUID.randomUUID().toString())
                    .commit();
        }
        return preferences.getString("InstallationId", null);
    }

    private static boolean isPluggedIn(Context context) {
        // Registering a null receiver does not subscribe to anything; it only returns the last
        // sticky battery intent.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as plugged in; any other EXTRA_PLUGGED value, or the -1 default,
        // gives false.
        return (plugged == BatteryManager.BATTERY_PLUGGED_AC) ||
                (plugged == BatteryManager.BATTERY_PLUGGED_USB);
    }

    private static String getPhoneType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String phoneType;
        // A missing telephony service is treated as PHONE_TYPE_NONE, which also keeps telManager
        // from being used when it is null.
        switch (telManager == null ? TelephonyManager.PHONE_TYPE_NONE : telManager.getPhoneType()) {
            case (TelephonyManager.PHONE_TYPE_CDMA):
                phoneType = "CDMA";
                break;
            case (TelephonyManager.PHONE_TYPE_GSM):
                // A GSM radio is reported as "GSM" only when the SIM is ready; otherwise it is
                // "None".
                if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    phoneType = "GSM";
                } else {
                    phoneType = "None";
                }
                break;
            case (TelephonyManager.PHONE_TYPE_SIP):
                phoneType = "SIP";
                break;
            case (TelephonyManager.PHONE_TYPE_NONE):
            default:
                phoneType = "None";
                break;
        }
        return phoneType;
    }

    private static String getNetworkType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : telManager.getNetworkType();

        String network = null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Wi-Fi counts as the active network when the connection info has a non-zero IP
            // address, and in that case the cellular type is ignored.
            if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                network = "WIFI";
            }
        }
        if (network != null) {
            return network;
        }

        // Maps the cellular type to a readable label; any type not listed here becomes "Unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                network = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                network = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                network = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                network = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                network = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                network = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                network = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                network = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                network = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                network = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                network = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                network = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                network = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                network = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                network = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                network = "Unknown";
                break;
        }
        return network;
    }

    public static String getCountry(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telManager == null) {
            return null;
        }

        // Prefers the SIM's country and falls back to the network's country when that is null or
        // empty. The result can still be empty, and it is null when there is no telephony service.
        String countryIso = telManager.getSimCountryIso();
        if(Strings.isNullOrEmpty(countryIso)) {
            countryIso = telManager.getNetworkCountryIso();
        }

        return countryIso;
    }

    public static void fill(Context context, HoundRequestInfo houndRequestInfo) {
        houndRequestInfo.setDeviceOSVersion(Build.VERSION.RELEASE);
        houndRequestInfo.setDeviceApiVersion(Build.VERSION.SDK_INT);
        houndRequestInfo.setDeviceId(getDeviceId(context));
        houndRequestInfo.setDeviceName(getDeviceName());
        houndRequestInfo.setClientVersion(getVersionName(context));
        houndRequestInfo.setClientVersionCode(getVersionCode(context));
        // This call may write the preferences file the first time it runs.
        houndRequestInfo.setInstallationId(getInstallationId(context));
        houndRequestInfo.setCharging(isPluggedIn(context));
        houndRequestInfo.setPhoneType(getPhoneType(context));
        houndRequestInfo.setNetworkType(getNetworkType(context));
        // Seconds since the epoch.
        houndRequestInfo.setTimeStamp(System.currentTimeMillis() / 1000L);
        houndRequestInfo.setTimeZone(TimeZone.getDefault().getID());
        houndRequestInfo.setCountry(getCountry(context));
        // Produces values like "en_US"; a locale with no country gives "en_".
        houndRequestInfo.setLanguage(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
    }

    public static HoundRequestInfo getDefault(Context context) {
        HoundRequestInfo houndRequestInfo = new HoundRequestInfo();
        HoundRequestInfoFactory.fill(context, houndRequestInfo);
        return houndRequestInfo;
    }
}
