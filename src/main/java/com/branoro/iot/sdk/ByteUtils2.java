package com.branoro.iot.sdk;

public class ByteUtils2 {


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
        hex = hex.toUpperCase();
        // An odd trailing character is ignored.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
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
        return fromHex(mac.replace(":", "").replace("-", ""));
    }

    // Device type byte as text, e.g. 0xAC
    public static String parseType(byte type) {
        return String.format("0x%02X", type & 0xFF);
    }

    // Device subtype as an unsigned number
    public static int parseSubtype(short subtype) {
        return subtype & 0xFFFF;
    }

    public static String toSubtype(int subtype) {
        return String.valueOf(subtype);
    }
}
