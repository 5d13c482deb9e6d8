package com.branoro.util;

/**
 * Helpers shared by the frame builders and the bit beans.
 */
public class Utils {

    /**
     * true gives 1 and false gives 0.
     */
    public static int parseBoolean2Byte(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * CRC-8 (polynomial x^8+x^5+x^4+1, reflected, initial value 0) of data[0..len-1]; the body
     * builders put it in the last byte of each body.
     */
    public static int getCRC(byte[] data, int len) {
        // len must not exceed data.length.
        int crc = 0;
        for (int i = 0; i < len; i++) {
            // The mask keeps a negative byte from sign-extending into the high bits of crc.
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                // 0x8c is 0x31 with its bits reversed, as the shift-right (reflected) form needs.
                crc = (crc & 0x01) != 0 ? (crc >> 1) ^ 0x8c : crc >> 1;
            }
        }
        return crc;
    }

    /**
     * One two-digit hex string per byte, e.g. {0xAA, 0x01} gives ["aa", "01"].
     */
    public static String[] parseBytes2HexStr(byte[] data) {
        String[] hex = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            hex[i] = String.format("%02x", data[i] & 0xff);
        }
        return hex;
    }
}
