package com.branoro.iot.sdk;

import android.text.TextUtils;

/**
 * Byte array helpers for pushes, which carry bytes as text such as "1,2,-3".
 */
public class ByteArrayUtils {

    /**
     * Parses a list of decimal byte values joined by separator, e.g. "1,2,-3" with "," gives
     * {1, 2, -3}. Returns null for empty or malformed text.
     */
    public static byte[] toBytes(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // String.split takes a regex, so separators such as "." or "|" must be escaped. Trailing
        // empty parts are dropped: "1,2," gives two bytes.
        String[] parts = text.split(separator);
        byte[] bytes = new byte[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                // Values outside the byte range wrap: "300" gives 44.
                bytes[i] = (byte) Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }
}
