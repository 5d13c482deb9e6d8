/*
 * Reads one bit of a byte, bit 0 lowest; for value 6 and bit 1 both methods report set.
 */
package com.branoro.iot.sdk;

public class BitUtils {
    public static int getBit(byte value, int bit) {
        if (bit != 0) {
            return (value >> bit) & 1;
        }
        return value & 1;
    }

    public static boolean isBitSet(byte value, int bit) {
        if (bit != 0) {
            return ((value >> bit) & 1) > 0;
        }
        return (value & 1) > 0;
    }
}
