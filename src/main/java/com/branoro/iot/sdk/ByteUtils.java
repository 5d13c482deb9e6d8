package com.branoro.iot.sdk;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Byte, hex, MAC and JSON helpers of the SDK, and the device id forms of the LAN transport.
 * Numbers are little-endian (low byte first), as the device writes them.
 */
public class ByteUtils {
    // Return whether every byte of a1 equals the byte at the same index of a2
    public static boolean arrayEquals(byte[] a1, byte[] a2) {
        boolean result = false;
        // Only a1's length is checked, so a shorter a2 throws, and a longer a2 can still compare
        // equal.
        for (int i = 0; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return result;
            }
        }
        result = true;
        return result;
    }

    // XOR two same-size arrays byte by byte
    public static byte[] xorBytes(byte[] src0, byte[] src1) {
        if (src0 == null || src1 == null) return null;
        // The output has src0's length, so src1 must be at least that long.
        byte[] dest = new byte[src0.length];
        for (int i = 0; i < src0.length; i++) {
            dest[i] = (byte) (src0[i] ^ src1[i]);
        }
        return dest;
    }

    public static String toHex(byte[] bytes) {
        String result = "";
        if (bytes != null && bytes.length > 0) {
            result = "";
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF keeps negative bytes from printing as eight hex digits, and a
                // single digit gets a leading 0.
                String str = Integer.toHexString(bytes[i] & 0xFF);
                if (str.length() < 2)
                    result += 0;
                result += str;
            }
        } else {
            // Null and empty input both return null, not "".
            result = null;
        }
        return result;
    }

    public static byte[] fromHex(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Upper-cased so that lower-case digits are found in the table.
        hex = hex.toUpperCase();
        // An odd trailing character is ignored.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            // E.g. "0aff" gives {0x0A, (byte) 0xFF}.
            result[i] = (byte) ((hexValue(chars[i * 2])) << 4 | hexValue(chars[i * 2 + 1]));
        }
        return result;
    }

    public static byte hexValue(char ch) {
        // A non-hex character gives -1, and its sign bits then corrupt the combined byte.
        byte result = (byte) "0123456789ABCDEF".indexOf(ch);
        return result;
    }

    // Upper-case hex of the bytes, two digits each; null for null input
    public static String toHexString(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    // A MAC address with or without ':' or '-' separators to its six bytes
    public static byte[] macToBytes(String mac) {
        // "AA:BB:CC:DD:EE:FF" and "aa-bb-cc-dd-ee-ff" both give six bytes. The length is not
        // checked, and a null mac throws.
        return fromHex(mac.replace(":", "").replace("-", ""));
    }

    // Device type byte as text, e.g. 0xAC
    public static String parseType(byte type) {
        // Masked so negative bytes print two digits: -84 gives "0xAC".
        return String.format("0x%02X", type & 0xFF);
    }

    // Device subtype as an unsigned number
    public static int parseSubtype(short subtype) {
        // E.g. (short) -1 gives 65535.
        return subtype & 0xFFFF;
    }

    public static String toSubtype(int subtype) {
        return String.valueOf(subtype);
    }

    public static String bytesToHex(byte[] bytes) {
        return toHex(bytes);
    }

    // Each value as two hex digits
    public static String toHex(int[] values) {
        if (values == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int value : values) {
            // Only the low 8 bits are kept: 0x1FF gives "ff".
            sb.append(String.format("%02x", value & 0xFF));
        }
        return sb.toString();
    }

    public static String toHex(byte b) {
        return toHex(new byte[]{b});
    }

    public static String toHexString(byte b) {
        return toHexString(new byte[]{b});
    }

    public static String byteToHex(byte b) {
        return toHexString(b);
    }

    // Hex bytes separated by spaces, e.g. "5A 5A 01"
    public static String toHexDump(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String formatBytes(byte[] bytes) {
        return toHexDump(bytes);
    }

    // The bytes of a text
    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    // The bytes without the trailing zero bytes
    public static byte[] trimPadding(byte[] bytes) {
        if (bytes == null) return null;
        int end = bytes.length;
        // E.g. {1, 0, 2, 0, 0} gives {1, 0, 2}. All zeros give an empty array.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }

    // Up to four bytes, low byte first, to an int
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Walks from the highest byte down. E.g. {0x34, 0x12} gives 0x1234 = 4660. Bytes past the
        // fourth are ignored, and a set top bit of the fourth makes the result negative.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static short bytesToShort(byte[] bytes) {
        // Needs at least two bytes. E.g. {0xFF, 0x7F} gives 32767.
        return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
    }

    public static byte[] intToBytes(int value) {
        // Inverse of bytesToInt: 0x01020304 gives {4, 3, 2, 1}.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    // Version bytes as dotted numbers, e.g. {1, 2, 10} gives "1.2.10"
    public static String bytesToVersion(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append('.');
            // Masked, so the byte 200 prints "200", not "-56".
            sb.append(bytes[i] & 0xFF);
        }
        return sb.toString();
    }

    // Eight binary digits, high bit first
    public static String byteToBinary(byte b) {
        String bits = Integer.toBinaryString(b & 0xFF);
        // Left-pads to eight digits: 5 gives "00000101".
        return "00000000".substring(bits.length()) + bits;
    }

    public static byte binaryToByte(String bits) {
        // "11111111" gives 255, stored as -1. Longer input keeps only the low 8 bits.
        return (byte) Integer.parseInt(bits, 2);
    }

    // Twelve hex digits as "AA:BB:CC:DD:EE:FF"
    public static String formatMac(String hex) {
        if (hex == null) return null;
        hex = hex.toUpperCase();
        StringBuilder sb = new StringBuilder();
        // A trailing odd character is dropped: "aabbc" gives "AA:BB". Empty input gives "".
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }

    public static String formatMac(byte[] mac) {
        return formatMac(toHexString(mac));
    }

    public static String macToString(byte[] mac) {
        return formatMac(toHexString(mac));
    }

    public static String toMacAddress(byte[] mac) {
        return macToString(mac);
    }

    public static String toText(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String intArrayToString(int[] values) {
        return Arrays.toString(values);
    }

    // Gzip of the text, as Base64 text
    public static String compress(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // close finishes the gzip stream. On an IOException, whatever was written is still
            // encoded. A null data throws.
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data.getBytes(StandardCharsets.UTF_8));
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        return jsonToMap(new JSONObject(json));
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON null becomes Java null. Nested objects and arrays stay JSONObject and
            // JSONArray.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }

    // "k=v" pairs joined by the separator
    public static String joinParams(Map<String, Object> params, String separator) {
        StringBuilder sb = new StringBuilder();
        // Follows the map's iteration order. Keys and values are not escaped, and a null value
        // gives "k=null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static byte[] decodeHex(String hex) {
        return fromHex(hex);
    }

    // A 12-digit device id as the device's address form "AA:BB:CC:DD:EE:FF"
    public static String formatDeviceId(String deviceId) {
        // E.g. "a1b2c3d4e5f6" gives "A1:B2:C3:D4:E5:F6".
        return formatMac(deviceId);
    }

    public static String toDeviceId(String deviceId) {
        return formatMac(deviceId);
    }
}
