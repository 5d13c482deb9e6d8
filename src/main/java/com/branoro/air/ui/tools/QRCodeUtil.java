package com.branoro.air.ui.tools;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * QR codes: drawing one for a text, and reading the parameters of a device's QR code URL.
 */
public class QRCodeUtil {

    private static final int QR_SIZE = 500;

    /** A black-on-white QR code of the text, or null if it cannot be encoded. */
    public static Bitmap createQRImage(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A quiet zone of one module around the code rather than the encoder's default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major order: pixel (x=3, y=2) sits at 2 * 500 + 3 = 1003.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    /** A device QR code is an http(s) URL with parameters. */
    public static boolean isQrCodeValid(String qrCode) {
        // The scheme check is case-sensitive, and a URL with no name=value pair fails.
        return qrCode != null && (qrCode.startsWith("http://") || qrCode.startsWith("https://"))
                && !parseURL(qrCode).isEmpty();
    }

    /** The query parameters of url, decoded, in their order. */
    public static Map<String, String> parseURL(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        int query = url.indexOf('?');
        if (query < 0) {
            return params;
        }
        // Pairs without '=' or with an empty name are skipped. A repeated name keeps its last
        // value at its first place: "?a=1&b&=2&a=3" gives {a=3}.
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // Only the first '=' splits, so "k=a=b" maps k to "a=b".
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /**
     * '+' becomes a space, and a malformed escape such as "%zz" leaves the text as it was.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
