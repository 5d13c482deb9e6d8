/*
 * Static helpers that build device ids, tags and serials from a serial number, a type and a Wi-Fi
 * SSID, and pull values out of URL query strings. The SSID helpers share parseUnderscoreSegment,
 * which accepts only names of three underscore-separated parts. extractCode relies on
 * parseQueryParams. buildDeviceTag reads the SSID prefix from the SdkConfig singleton.
 */
package com.branoro.iot.sdk;

import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备相关工具方法
 */

public final class DeviceIdUtils {

    public static boolean isMainThread() {
        // True only when the calling thread is the one that owns the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 通过 sn 和 type（设备类型） 算出设备 id
     */
    public static String buildDeviceId(String sn, String type) {
        StringBuilder builder = new StringBuilder("");
        // An empty sn gives twelve zeros, whatever the type.
        if (TextUtils.isEmpty(sn)) {
            builder.append("000000000000");
        } else {
            if (TextUtils.isEmpty(type)) {
                // With no type given, characters 4 and 5 of sn are used, so sn must be at least 6
                // characters long here.
                type = sn.substring(4, 6);
            }
            String tmp = ByteUtils.bytesToHex(ByteUtils.intToBytes(sn.hashCode()));
            // The result is the hex text of sn.hashCode() as produced by ByteUtils, then the type
            // without "0x", then "FF"; for example, type "0xAC" adds "AC".
            builder.append(tmp).append(type.replace("0x", "")).append("FF");
        }
        return builder.toString();
    }

    public static String buildDeviceTag(String sn, String type) {
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("Device sn and type is null!");
        }
        int i = sn.length();
        // Takes four characters ending four before the end of sn, so sn needs at least 8
        // characters; for a 20-character sn this is substring(12, 16).
        return String.format("%s_%s_%s", SdkConfig.getInstance().getSsidPrefix(),
                type.replace("0x", ""), sn.substring(i - 8, i - 4));
    }

    public static String parseTypeFromSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) throw new IllegalArgumentException("SSID is null");

        if (ssid.startsWith("midea")) {
            // SSIDs with this fixed prefix carry the type at characters 6 and 7.
            return "0x" + ssid.substring(6, 8);
        }

        String type = parseUnderscoreSegment(ssid);
        // Otherwise the middle part of a three-part name is the type: "ab_C3_1234" gives "0xC3".
        // Any other shape gives null.
        return !TextUtils.isEmpty(type) ? "0x" + type : null;
    }

    public static String stripQuotes(String s) {
        if (!TextUtils.isEmpty(s) && s.startsWith("\"") && s.endsWith("\"")) {
            // Strips the quotes only when they are at both ends; any other input is returned as it
            // is.
            return s.substring(1, s.length() - 1);
        } else return s;
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> ret = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return ret;
        }
        int index = url.indexOf("?");
        if (index == -1) {
            // The part before the first "?" is always stored under "urlPath", even when no query
            // follows.
            ret.put("urlPath", url);
        } else {
            ret.put("urlPath", url.substring(0, index));
            String queryString = url.substring(index + 1);
            if (!TextUtils.isEmpty(queryString)) {
                String[] queryArray = queryString.split("&");
                for (String query : queryArray) {
                    String[] kvArray = query.split("=");
                    // A pair with more than one "=" is dropped. A bare key, or "k=", maps to "". A
                    // repeated key keeps its last value. So "p?x=1&y&z=2=3" gives x=1 and y="" and
                    // no z.
                    if (kvArray.length <= 2) { // 拆分后最多有两项（k和v）
                        ret.put(kvArray[0], kvArray.length == 2 ? kvArray[1] : "");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 根据下划线分割，取中间的段
     *
     * @param ssid ssid
     * @return middle segment
     */
    public static String parseUnderscoreSegment(final String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            String[] split = ssid.split("_");
            // String.split drops trailing empty parts, so "a_b_" splits into two parts and gives
            // null.
            if (split.length == 3){
                return split[1];
            }
        }
        return null;
    }

    public static String buildDownloadUrl(String accessToken, String sn) {
        // Both values go into the query string as given, with no encoding.
        return String.format("http://downloads.example/downloads/app?subAccount=%s&uuid=%s",
                accessToken, sn);
    }

    public static String buildDeviceSerial(String type, String sn, String ssid) {
        if (!TextUtils.isEmpty(sn)) {
            final String typeFromSn = sn.substring(4, 6);
            // Uses the given type, or characters 4 and 5 of sn, then the same four characters that
            // buildDeviceTag takes from sn.
            return String.format("%s%s", TextUtils.isEmpty(type) ? typeFromSn : type,
                    sn.substring(sn.length() - 8, sn.length() - 4));
        } else {
            String typeFromSsid = parseUnderscoreSegment(ssid);
            if (!TextUtils.isEmpty(typeFromSsid)) {
                // Uses the given type, or the SSID's middle part, then the SSID's last four
                // characters: "x_AC_1234" with no type gives "AC1234".
                return String.format("%s%s", TextUtils.isEmpty(type) ? typeFromSsid : type,
                        ssid.substring(ssid.length() - 4, ssid.length()));
            }
        }
        // Null when sn is empty and the SSID does not have three parts.
        return null;
    }

    public static String extractCode(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("Device sn and type is null!");
        }
        String code = null;
        Map<String, String> params = parseQueryParams(url);
        // "cd" takes priority and is returned as it is, even when empty.
        if (params.containsKey("cd")) {
            code = params.get("cd");
        } else if (params.containsKey("id")) {
            String id = params.get("id");
            if (!TextUtils.isEmpty(id)) {
                // Drops the first four characters of the id value, so "abcd1234" gives "1234"; an
                // id shorter than four characters throws.
                code = id.substring(4);
            }
        }
        // Null when neither key is present.
        return code;
    }
}
