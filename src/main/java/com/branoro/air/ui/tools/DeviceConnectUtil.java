/*
 * Static helpers for setting up a device's network connection. They check scanned QR codes and
 * derive an SSID from them, read the phone's current Wi-Fi SSID, band and saved security type, and
 * check or request the location permission and app op that Wi-Fi scanning needs. parseURL splits
 * QR text into query parameters, and getSSIDFromQRCode combines those parameters with the
 * configure type that the MSmartSDK device manager reports. Permission and settings requests are
 * only started here; their answers arrive later in the calling Activity under request code 100 or
 * REQUEST_APP_OPS. Every field is a static final constant, so the methods share no mutable state
 * and can be called in any order.
 */
package com.branoro.air.ui.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.branoro.iot.sdk.openapi.MSmartSDK;
import com.branoro.iot.sdk.openapi.MSmartUserDeviceManager;
import com.branoro.iot.sdk.openapi.common.MSmartDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户配网的util
 */
public final class DeviceConnectUtil {
    public static final int ACTIVITY_REQUEST_CODE = 1;
    public static final int RESULT_CODE_OK = 0;
    public static final int RESULT_CODE_RECONFIG = 2;
    public static final int RESULT_EXIT_CONFIG = 4;

    public static final String SSID_PRE_A1 = "net_a1_";
    public static final String SSID_PRE_AC = "net_ac_";
    public static final String SSID_PRE_C3 = "net_c3_";

    /**
     * Shared prefix of the SSID forms above; isMideaAP tests it together with an exact length of
     * 11 characters.
     */
    public static final String SSID_PRE = "net_";
    /**
     * Placeholders with XXXX in place of the variable suffix; isSSIDMatch compares only their
     * first 7 characters (net_ad_ or net_af_), and getDeviceTypeFromSSID tests them as prefixes
     * too.
     */
    private static final String SSID_AD = "net_ad_XXXX";
    private static final String SSID_AF = "net_af_XXXX";


    /**
     * 100 equals the literal request code passed to requestPermissions in
     * requestWifiScanPermission and checkPermission, so permission results can be matched against
     * this constant; 101 tags the settings screen opened by requestWifiScanOpPermission.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 100;
    public static final int REQUEST_APP_OPS = 101;

    /**
     * 判断二维吗是否有效
     * 0xAF 和 0xAD 的二维码
     */
    public static boolean isOneQRCodeValid(String qrCode) {
        // An optional trailing &mode=0 or &mode=1 (7 characters) is cut off first, so the length
        // check sees the same text with or without it.
        if (qrCode.endsWith("&mode=1") || qrCode.endsWith("&mode=0")) {
            qrCode = qrCode.substring(0, qrCode.length() - 7);
        }
        // What remains must be exactly 61 characters: the 46-character QR_CODE_PREFIX plus a
        // 15-character value after type=; qrCode must be non-null.
        if (qrCode.length() != 61 || !qrCode.startsWith(QR_CODE_PREFIX)) {
            return false;
        }
        // substring(46) starts right after type=, and its characters 4 and 5 are compared
        // case-insensitively, so a type value whose fifth and sixth characters are AF or af is
        // accepted and every other value is rejected.
        String subType = qrCode.substring(46);
        String deviceType = subType.substring(4, 6).toLowerCase();
        if (deviceType.equals("af") || deviceType.equals("ad")) {
            return true;
        }


        return false;
    }

    /**
     * 判断ssid和当前手机中的是否匹配
     * AF/AD 只判断前7位。
     */
    public static boolean isSSIDMatch(String targetSSID, String currentSSID) {
        // Only the two placeholder targets use a prefix match. For net_af_XXXX the prefix is
        // net_af_, so a current SSID of net_af_1234 (11 characters) matches, while net_af_12345
        // does not. Any other target must equal the current SSID exactly, and both arguments must
        // be non-null.
        if (targetSSID.equals(SSID_AF) || targetSSID.equals(SSID_AD)) {
            String sub = targetSSID.substring(0, 7);
            if (currentSSID.length() == 11 && currentSSID.startsWith(sub)) {
                return true;
            }
        } else {
            return targetSSID.equals(currentSSID);
        }
        return false;
    }

    /**
     * 二维码的前缀
     */
    private static final String QR_CODE_PREFIX = "http://scan.brand.example/index.html?v=1&type=";

    /**
     * The result is "0x" plus the two letters in upper case, so a qualifying SSID beginning
     * net_af_XXXX yields "0xAF"; for any other input the caller receives null and has to handle
     * it.
     */
    public static String getDeviceTypeFromSSID(String ssid) {
        // Only 13-character SSIDs that start with the AF placeholder, or equal the AD one, are
        // read here; type is taken from characters 4 and 5.
        if (ssid.length() == 13 && (ssid.startsWith(SSID_AF) || ssid.equals(SSID_AD))) {
            String type = ssid.substring(4, 6);
            if (type.equals("ad") || type.equals("af")) {
                return "0x" + type.toUpperCase();
            }
            return null;
        }

        // Every other SSID has no device type read from it.
        return null;
    }

    /**
     * An SSID parameter is preferred over ssid. Without either, an SSID is built from the SDK
     * configure type or, for other types, from a parameter map with exactly two entries. The
     * result is null when QRCodeUtil.isQrCodeValid fails or no rule applies.
     */
    public static String getSSIDFromQRCode(String qrCode) {
        if (QRCodeUtil.isQrCodeValid(qrCode)) {
            Map<String, String> params = QRCodeUtil.parseURL(qrCode);
            if (params.containsKey("SSID")) {
                return params.get("SSID");
            } else if (params.containsKey("ssid")) {
                return params.get("ssid");
            } else {
                int type = getConfigureTypeByQRCode(qrCode);
                // For configure types 6117 and 6102 the SSID is brand_ plus characters 4 and 5 of
                // the type parameter plus _XXXX; the type value must be at least 6 characters long
                // or substring throws.
                if (6117 == type || 6102 == type) {
                    if (params.containsKey("type")) {
                        return String.format("brand_%s_XXXX", params.get("type").substring(4, 6));
                    }
                } else if (params.size() == 2) {
                    //二维码中没有SSID字段，本地组装SSID返回
                    if (params.containsKey("cd")) {
                        // The last four characters of cd, or of id when cd is absent, become the
                        // suffix, so a cd ending in 7f3a gives brand_ac_7f3a; a value shorter than
                        // 4 characters makes substring throw.
                        String cd = params.get("cd");
                        return String.format("brand_ac_%s", cd.substring(cd.length() - 4, cd.length()));
                    } else if (params.containsKey("id")) {
                        String id = params.get("id");
                        return String.format("brand_ac_%s", id.substring(id.length() - 4, id.length()));
                    }
                }
            }
        }

        return null;
    }

    public static int getConfigureTypeByQRCode(String qrCode) {
        // The manager is looked up under the key deviceManager and cast. getSSIDFromQRCode
        // branches on the values 6117 and 6102 that this returns.
        MSmartUserDeviceManager deviceManager = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager("deviceManager");
        return deviceManager.getConfigureTypeByQRCode(qrCode);
    }

    /**
     * 判断wifi是否已连接
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

        // The connection counts as up when the supplicant state maps to CONNECTED, or while an IP
        // address is still being obtained if a non-zero IP is already reported; an IP of 0 means
        // none is assigned yet.
        return state == NetworkInfo.DetailedState.CONNECTED || (state == NetworkInfo.DetailedState.OBTAINING_IPADDR && wifiInfo.getIpAddress() != 0);

    }

    /**
     * 是否可以扫描附近的wifi。
     * 扫描wifi不必要连接上wifi。
     */

    public static boolean isWifiCanScan(Context ctx) {
        // On API 23 and above, the fine-location app op must be allowed and both location
        // permissions granted. That branch always returns, so the next block runs only on API 19
        // to 22, where only the app op is checked. Below API 19 scanning is treated as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            // 查看是否授权。
            int op = manager.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), ctx.getPackageName());
            if (op != AppOpsManager.MODE_ALLOWED) {
                return false;

            } else {

                int readPermission = PermissionChecker.checkCallingOrSelfPermission(ctx,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION);

                int locationPermission = PermissionChecker.checkCallingOrSelfPermission(ctx,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);

                return (readPermission == PackageManager.PERMISSION_GRANTED
                        && locationPermission == PackageManager.PERMISSION_GRANTED);
            }

        }
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            // 查看是否授权。
            int op = manager.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), ctx.getPackageName());
            if (op != AppOpsManager.MODE_ALLOWED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 是否允许定位的app op
     */
    public static boolean isWifiOpAvailable(Context ctx) {
        // Checks only the fine-location app op, without the runtime permissions that isWifiCanScan
        // also checks on API 23 and above; below API 19 it returns true.
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            // 查看是否授权。
            int op = manager.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), ctx.getPackageName());
            if (op != AppOpsManager.MODE_ALLOWED) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 手动输入wifi密码，判断是否有权限扫描wifi ，无权限就跳到应用相关设置界面
     */
    public static void requestWifiScanOpPermission(Activity activity) {
        // Does nothing below API 19 or when isWifiCanScan already passes. Otherwise it opens this
        // app's details screen in system settings, and the return from that screen reaches
        // onActivityResult with REQUEST_APP_OPS. The request itself does not say whether access
        // was granted, so isWifiCanScan can be called again after the return.
        if (Build.VERSION.SDK_INT >= 19) {
            // 查看是否授权。
            if (!isWifiCanScan(activity)) {
                // 判断系统版本，如果是 4.4 以上版本
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivityForResult(intent, REQUEST_APP_OPS);
            }
        }
    }

    /**
     * Android6.0之后，搜索wifi需要定位权限，没有权限就申请。
     *
     * @return 是否已有权限
     */
    public static boolean requestWifiScanPermission(Activity activity) {

        // Below API 23 runtime permissions do not apply, so true is returned. When either location
        // permission is missing, both are requested with code 100 and false is returned at once;
        // the user's answer arrives later in the Activity's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = PermissionChecker.checkCallingOrSelfPermission(activity,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION);

            int locationPermission = PermissionChecker.checkCallingOrSelfPermission(activity,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);

            if (!(readPermission == PackageManager.PERMISSION_GRANTED
                    && locationPermission == PackageManager.PERMISSION_GRANTED)) {
                // 还没权限，申请权限。
                activity.requestPermissions(
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                return false;
            }
        }
        return true;
    }


    /**
     * 判断是否是设备的AP热点
     */
    public static boolean isMideaAP(String ssid) {
        // A device hotspot SSID starts with net_ and is exactly 11 characters long: net_ac_1a2b
        // passes, while net_ac_1a2b3 has 12 characters and fails.
        if (ssid.startsWith(SSID_PRE) && ssid.length() == 11) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前连接的wifi的SSID，包括5G的wifi
     */
    public static String getCurrentSSIDWith5G(Context context) {
        // Stays "" when the SSID is reported as <unknown ssid> or when any exception occurs;
        // unlike getCurrentSSID, a 5 GHz connection is not filtered out here.
        String currentSSID = "";

        try {
            WifiManager wifiMgr = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            String ssid = wifiInfo.getSSID();
            if (!"<unknown ssid>".equals(ssid)) {
                // getSSID wraps a readable name in double quotes, so the first and last characters
                // are dropped: "Home" in quotes becomes Home.
                currentSSID = ssid.substring(1, ssid.length() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentSSID;
    }

    /**
     * 获取当前连接的wifi的SSID，连接的是5G的wifi时返回空
     */
    public static String getCurrentSSID(Context context) {

        String currentSSID = "";

        try {
            // The application context is used for the Wi-Fi service; a null manager or null
            // connection info leaves the result "".
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiMgr != null) {
                wifiInfo = wifiMgr.getConnectionInfo();
            }


            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // When the SSID is hidden, the name is taken from the saved network whose
                // networkId equals the current one, with its quotes removed. This path skips the 5
                // GHz check below, and it returns "" when no saved network matches.
                if ("<unknown ssid>".equals(ssid)) {
                    int currentWifiId = wifiInfo.getNetworkId();
                    List<WifiConfiguration> netConfigList = wifiMgr.getConfiguredNetworks();
                    for (WifiConfiguration netConfig : netConfigList) {
                        int netId = netConfig.networkId;
                        if (netId == currentWifiId) {
                            String currentName = netConfig.SSID;
                            return currentName.substring(1, currentName.length() - 1);
                        }
                    }
                    return currentSSID;
                }
                // From API 21 on, a 5 GHz link gives "": 5180 MHz lies inside the 4900 to 5900
                // range and is dropped, while 2437 MHz keeps the name. Earlier versions always
                // return the name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!isWifi5G(wifiInfo.getFrequency())) {
                        currentSSID = ssid.substring(1, ssid.length() - 1);
                    }
                } else {
                    currentSSID = ssid.substring(1, ssid.length() - 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentSSID;
    }

    /**
     * 获取当前连接的wifi支持的cipher
     */
    public static String getCurrentSSIDCapability(Context context) {
        // Maps the saved security type to WPA, EAP, WEP or "" for an open network.
        // WIFICIPHER_INVALID, when no saved network matched, leaves null, so null means unknown
        // while "" means open.
        String currentSSIDCapability = null;

        WifiCipherType wifiCipherType = getCurrentSSIDCipherType(context);
        if (wifiCipherType == WifiCipherType.WIFICIPHER_WPA) {
            currentSSIDCapability = "WPA";
        } else if (wifiCipherType == WifiCipherType.WIFICIPHER_EAP) {
            currentSSIDCapability = "EAP";
        } else if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP) {
            currentSSIDCapability = "WEP";
        } else if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS) {
            currentSSIDCapability = "";
        }

        return currentSSIDCapability;
    }

    /**
     * 获取当前系统连接的wifi的cipher
     * <p>
     * 这个方法的前提是系统已经连上了需要的wifi。
     */
    private static WifiCipherType getCurrentSSIDCipherType(Context context) {
        WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_INVALID;

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();

        List<WifiConfiguration> wifiConfigurationList = wifiMgr.getConfiguredNetworks();
        if (wifiConfigurationList != null) {

            // A saved network matches only when both its quote-stripped SSID and its networkId
            // equal the current connection's; the first match decides. With a null list or no
            // match, the result stays WIFICIPHER_INVALID.
            for (WifiConfiguration wifiConfig : wifiConfigurationList) {
                String configSSID = wifiConfig.SSID.replace("\"", "");
                String infoSSID = info.getSSID().replace("\"", "");

                if (infoSSID.equals(configSSID) && info.getNetworkId() == wifiConfig.networkId) {
                    wifiCipherType = getSecurity(wifiConfig);
                    break;
                }
            }
        }

        return wifiCipherType;
    }


    /**
     * 获取wifi的加密的类型
     * regular：cipher为"".
     * WEP：cipher为WEP
     * WPA/WPA2： cipher为 WPA-PSK/WPA2-PSK.
     * WPA/WPA2 Enterprise：cipher为WPA-EAP/WPA2-EAP.
     */
    private static WifiCipherType getSecurity(WifiConfiguration wifiConfiguration) {
        // Checks run in a fixed order: WPA_PSK wins over WPA_EAP or IEEE8021X, so a config that
        // allows both PSK and EAP is reported as WPA. Only when neither is set does a non-null
        // first WEP key mean WEP; otherwise the network counts as open.
        WifiCipherType wifiCipherType = WifiCipherType.WIFICIPHER_INVALID;

        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
        } else if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            wifiCipherType = WifiCipherType.WIFICIPHER_EAP;
        } else {
            wifiCipherType = (wifiConfiguration.wepKeys[0] != null) ? WifiCipherType.WIFICIPHER_WEP : WifiCipherType.WIFICIPHER_NOPASS;
        }

        return wifiCipherType;
    }

    /**
     * 生成WifiConfiguration对象
     */

    private static WifiConfiguration createWifiInfo(String SSID, String password, WifiCipherType wifiCipherType) {
        // Starts from cleared bit sets and a quoted SSID, then adds settings for the given cipher
        // type only; EAP and INVALID get nothing beyond the SSID.
        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        wifiConfig.SSID = "\"" + SSID + "\"";

        if (wifiCipherType == WifiCipherType.WIFICIPHER_NOPASS) {
            wifiConfig.wepKeys[0] = "";
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }

        if (wifiCipherType == WifiCipherType.WIFICIPHER_WEP) {
            // An empty password leaves the WEP key unset. A key of 10, 26 or 58 hex digits is
            // stored raw and anything else as a quoted passphrase, so 0123456789 stays as it is
            // while secret12 becomes "secret12".
            if (!TextUtils.isEmpty(password)) {
                if (isHexWepKey(password)) {
                    wifiConfig.wepKeys[0] = password;
                } else {
                    wifiConfig.wepKeys[0] = "\"" + password + "\"";
                }
            }

            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        }

        if (wifiCipherType == WifiCipherType.WIFICIPHER_WPA) {
            // The pre-shared key is always quoted, so it is passed as a passphrase; TKIP and CCMP
            // are both allowed as group and as pairwise ciphers.
            wifiConfig.preSharedKey = "\"" + password + "\"";
            wifiConfig.hiddenSSID = true;
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
        }

        return wifiConfig;
    }


    /**
     * WIFICIPHER_INVALID is the starting value in getCurrentSSIDCipherType and getSecurity, and it
     * is kept only when no saved network matched.
     */
    private enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_EAP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Only lengths 10, 26 and 58 qualify, and then every character must be a hex digit; a
     * 26-character key made of 0-9 and a-f passes, while a 12-character key never does.
     */
    private static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();

        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        return isHex(wepKey);
    }


    private static boolean isHex(String key) {
        // Accepts digits and upper- or lower-case a to f. An empty string returns true, but
        // isHexWepKey never passes one because of its length check.
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 以html的形式显示配网提示
     */
    public static void showConfigTip(Context context, TextView tv, int resId) {


        // The string resource is parsed as HTML, so tags in it are rendered as formatting; both
        // branches make the same single-argument fromHtml call.
        String html = context.getString(resId);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(html));
        } else {
            tv.setText(Html.fromHtml(html));
        }
    }


    /**
     * First to determine whether it is the vendor's QR code
     */
    public static boolean isQrCodeValid(String mQrCode) {

        // Null or empty input throws IllegalArgumentException instead of returning false.
        if (TextUtils.isEmpty(mQrCode)) {
            throw new IllegalArgumentException("Device sn and type is null!");
        }

        Map<String, String> stringPairs = parseURL(mQrCode);
        String urlPath = stringPairs.get("urlPath");
        if (stringPairs.containsKey(("urlPath"))) {

            if (urlPath.contains("www.brand.example")
                    || urlPath.contains("scan.brand.example")
                    || urlPath.contains("app.brandapps.example")
                    || urlPath.contains("jump.brandapps.example")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parse the URL and analyze the parameters in the query string
     *
     * @return KEY: parameter name, VALUE: parameter value.
     */
    public static Map<String, String> parseURL(String url) {

        // Returns an empty map for null or empty input; otherwise urlPath holds the text before
        // the first ?, or the whole URL when there is no ?.
        Map<String, String> stringPairs = new HashMap<>();


        if (TextUtils.isEmpty(url)) {
            return stringPairs;
        }


        int queryPosition = url.indexOf("?");

        if (queryPosition == -1) {
            // It means there is no query
            stringPairs.put("urlPath", url);
            return stringPairs;

        }

        // to put in first, then update value
        String path = url.substring(0, queryPosition);
        stringPairs.put("urlPath", path);


        String urlStr = url.substring(queryPosition + 1);
        if (!TextUtils.isEmpty(urlStr)) {
            // Each &-separated item is split on =. A bare key maps to "", one = gives a key and a
            // value, and items with two or more = are dropped: p?a=1&b&c=x=y gives urlPath=p, a=1
            // and b="", with no c. A later duplicate key overwrites an earlier one, and a
            // parameter named urlPath replaces the path.
            String[] itemArr = urlStr.split("&");


            for (String query : itemArr) {

                String[] pair = query.split("=");
                if (pair.length <= 2) {

                    String value = pair.length == 2 ? pair[1] : "";
                    stringPairs.put(pair[0], value);
                }
            }
        }


        return stringPairs;
    }


    /**
     * 在子线程中获取wifi扫描结果
     */
    public static void getWifiList(final Context context, final MSmartDataCallback<List<ScanResult>> callback) {

        // Each call starts a new thread, which reads the latest scan results without starting a
        // scan. callback.onComplete runs on that background thread, so any UI work inside it has
        // to be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> list = wm.getScanResults();
                callback.onComplete(list);
            }
        }).start();

    }

    /**
     * 检查权限
     */
    public static boolean checkPermission(Context context) {
        // Collects only the location permissions that are missing and requests those with code
        // 100; returns true only when both are already granted. The context must be an Activity
        // whenever one is missing, or the cast throws.
        int fl = PackageManager.PERMISSION_GRANTED;
        List<String> unPermLst = new ArrayList<>();
        fl = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (fl != PackageManager.PERMISSION_GRANTED) {
            unPermLst.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        fl = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fl != PackageManager.PERMISSION_GRANTED) {
            unPermLst.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (unPermLst.size() > 0) {
            ActivityCompat.requestPermissions((Activity) context, unPermLst.toArray(new String[unPermLst.size()]), 100);
            return false;
        }

        return true;
    }


    /**
     * 通过wifi信息判断是否连接上5G热点
     */
    public static boolean isWifi5G(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int freq = 0;
        // Above API 21 the connection's own frequency is used; on API 21 and below, the frequency
        // comes from the first scan result whose SSID equals the quote-stripped current name.
        if (Build.VERSION.SDK_INT > 21) {
            freq = wifiInfo.getFrequency();
        } else {
            //获取连接的wifi名称
            String currentWiFiSSID = wifiInfo.getSSID();
            // A null SSID, or one of 2 characters or fewer such as an empty quoted name, gives
            // false. If no scan result matches, freq stays 0 and the result is false.
            if (currentWiFiSSID == null || currentWiFiSSID.length() <= 2) {
                return false;
            }
            currentWiFiSSID = currentWiFiSSID.substring(1, currentWiFiSSID.length() - 1);
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            for (ScanResult scanResult : scanResultList) {
                if (scanResult.SSID.equals(currentWiFiSSID)) {
                    freq = scanResult.frequency;
                    break;
                }
            }
        }


        // 5 GHz means strictly between 4900 and 5900 MHz: 5180 gives true, 2412 gives false, and
        // 4900 itself gives false.
        if (freq > 4900 && freq < 5900) {
            return true;
        }
        return false;
    }

    //判断频率是否属于5G wifi
    public static boolean isWifi5G(int freq) {
        if (freq > 4900 && freq < 5900) {
            return true;
        } else {
            return false;
        }
    }
}
