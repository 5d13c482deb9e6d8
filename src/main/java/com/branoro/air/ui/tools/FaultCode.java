/*
 * Converts a numeric fault code into the short code string shown to the user. It answers from a
 * fixed table filled once when the class loads, and codes missing from the table give an empty
 * string.
 */
package com.branoro.air.ui.tools;

import java.util.HashMap;

public class FaultCode {

    private static HashMap<Integer, String> sFaultCodeMap = new HashMap<>();

    static {
        // Keys are not contiguous and some share a string: 0x1a and 0x1b both give P81, and 0x21
        // and 0x40 both give EC.
        sFaultCodeMap.put(0x01, "Eb");
        sFaultCodeMap.put(0x02, "E0");
        sFaultCodeMap.put(0x03, "E1");
        sFaultCodeMap.put(0x04, "E2");
        sFaultCodeMap.put(0x05, "E3");
        sFaultCodeMap.put(0x06, "F2");
        sFaultCodeMap.put(0x07, "F1");
        sFaultCodeMap.put(0x08, "F3");
        sFaultCodeMap.put(0x09, "F4");
        sFaultCodeMap.put(0x0a, "E4");
        sFaultCodeMap.put(0x0b, "E5");
        sFaultCodeMap.put(0x0c, "F5");
        sFaultCodeMap.put(0x0d, "P0");
        sFaultCodeMap.put(0x0e, "P1");
        sFaultCodeMap.put(0x0f, "P2");
        sFaultCodeMap.put(0x10, "P3");
        sFaultCodeMap.put(0x11, "P43");
        sFaultCodeMap.put(0x1a, "P81");
        sFaultCodeMap.put(0x1b, "P81");
        sFaultCodeMap.put(0x21, "EC");
        sFaultCodeMap.put(0x40, "EC");
        sFaultCodeMap.put(0x42, "P11/P10");
    }

    /**
     * For example, 0x0a gives E4, while 0x12 is not a key and gives an empty string, never null.
     */
    public static String getFaultStr(int faultCode) {
        String result = sFaultCodeMap.get(faultCode);
        if (result == null) {
            result = "";
        }
        return result;
    }

}
