package com.branoro.air.ui.control;

import com.branoro.util.Utils;

import java.util.Arrays;

/**
 * The protocol's CRC-8 (util.Utils.getCRC) over a part of a buffer.
 */
public class CRCHelper {

    public static byte calCRC8(byte[] data, int start, int len) {
        // Past the buffer's end, copyOfRange pads the slice with zero bytes.
        return (byte) Utils.getCRC(Arrays.copyOfRange(data, start, start + len), len);
    }
}
