/*
 * Checks QRCodeUtil two ways. A code image it generates must decode back to the same text with the
 * ZXing reader. A scanned device code must count as valid only when it is a URL with query
 * parameters, and those parameters must be read with percent-decoding.
 */
package com.branoro.air.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the bitmap hold real pixels that the ZXing decoder can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeUtilTest {

    @Test
    public void theSharedDeviceCodeReadsBackAsItsText() throws Exception {
        String text = "MADEVICESHARE:eyJ1c2VySWQiOiIxMDAxIiwiZGV2aWNlSWQiOiIxNyJ9";
        Bitmap bitmap = QRCodeUtil.createQRImage(text);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, using the bitmap width as the stride, which is the
        // layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        assertEquals(text, read);
    }

    @Test
    public void aDeviceCodeIsAUrlWhoseParametersAreRead() {
        String code = "http://scan.example/index.html?v=1&type=0000AC11&SSID=net%5Fac%5F1234";

        assertTrue(QRCodeUtil.isQrCodeValid(code));
        // The parameter value is percent-decoded, so %5F becomes an underscore.
        assertEquals("net_ac_1234", QRCodeUtil.parseURL(code).get("SSID"));
        assertFalse(QRCodeUtil.isQrCodeValid("MADEVICESHARE:abc"));
        // A non-URL share code and a URL with no query parameters are both rejected.
        assertFalse(QRCodeUtil.isQrCodeValid("http://scan.example/index.html"));
    }
}
