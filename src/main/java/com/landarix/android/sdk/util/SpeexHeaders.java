/*
 * Supplies a fixed header byte array for the Speex narrowband or wideband mode; each array is
 * decoded from base64 once, when the class loads.
 */
package com.landarix.android.sdk.util;

import android.util.Base64;

import com.miderio.android.libspeex.Speex;

public class SpeexHeaders {

    private static byte[] SPEEX_NARROWBAND_HEADER = Base64.decode("U3BlZXggICBzcGVleC0xLjJiZXRhMwAAAAAAAAEAAABQAAAAQB8AAAAAAAAEAAAAAQAAAP////+gAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=", Base64.DEFAULT);
    private static byte[] SPEEX_WIDEBAND_HEADER = Base64.decode("U3BlZXggICAxLjJiZXRhMwAAAAAAAAAAAAAAAAEAAABQAAAAgD4AAAEAAAAEAAAAAQAAAP////9AAQAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=", Base64.DEFAULT);

    /**
     * Every call returns the same static array for a mode rather than a copy, so a caller's writes
     * would be seen by later callers. Modes other than the two listed get an empty array.
     */
    public static byte[] getHeader(Speex.Mode speexMode) {
        switch (speexMode) {
            case NARROWBAND:
                return SPEEX_NARROWBAND_HEADER;
            case WIDEBAND:
                return SPEEX_WIDEBAND_HEADER;
            default:
                return new byte[0];
        }
    }
}
