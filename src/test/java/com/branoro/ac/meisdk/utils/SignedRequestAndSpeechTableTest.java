/*
 * Checks AECTool's body encryption and URL signing, and Util's reading of a correction table from
 * a spreadsheet shipped as an asset. It runs under Robolectric so the asset can be opened through
 * the application context.
 */
package com.branoro.ac.meisdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestAndSpeechTableTest {

    @Test
    public void bodiesRoundTripOnlyUnderTheirSecretAndUrlsAreSignedOverPathQueryBodyAndSession() {
        String body = "{\"text\":\"打开空调\"}";
        String encrypted = AECTool.encodeBody(body, "app-key");
        assertNotEquals(body, encrypted);
        assertEquals(body, AECTool.decodeBody(encrypted, "app-key"));
        // A body encrypted with the key alone decodes only with the key alone. Adding a session on
        // the decode side gives null, while a session used on both sides round-trips.
        assertNull(AECTool.decodeBody(encrypted, "app-key", "session-1"));
        assertEquals(body, AECTool.decodeBody(AECTool.encodeBody(body, "app-key", "session-1"), "app-key", "session-1"));
        // JSON that was never encrypted decodes to null rather than being passed through.
        assertNull(AECTool.decodeBody("{\"errCode\":\"0\"}", "app-key"));

        String url = AECTool.encodeUrl("http://127.0.0.1:8080", "/v1/p", "accessId=10003", body, "app-key", "s");
        // The base, path and query are kept in order and the signature is appended as the sign
        // parameter.
        assertTrue(url.startsWith("http://127.0.0.1:8080/v1/p?accessId=10003&sign="));
        // Signing is deterministic: the same inputs give the same URL. Changing the body or
        // dropping the session argument changes it, so both feed the signature.
        assertEquals(url, AECTool.encodeUrl("http://127.0.0.1:8080", "/v1/p", "accessId=10003", body, "app-key", "s"));
        assertNotEquals(url, AECTool.encodeUrl("http://127.0.0.1:8080", "/v1/p", "accessId=10003", "{}", "app-key", "s"));
        assertNotEquals(url, AECTool.encodeUrl("http://127.0.0.1:8080", "/v1/p", "accessId=10003", body, "app-key"));
    }

    @Test
    public void speechCorrectionTableIsReadFromTheShippedAsset() {
        // Sheet 0 maps misheard phrases to corrected ones. A missing asset yields an empty map, as
        // the last assertion checks.
        Map<String, String> words = Util.getXlsData(RuntimeEnvironment.getApplication(), "xunfei_error_words.xls", 0);
        assertEquals("打开空调", words.get("打开空跳"));
        assertEquals("turn on the air conditioner", words.get("turn on the air condition"));
        assertTrue(Util.getXlsData(RuntimeEnvironment.getApplication(), "missing.xls", 0).isEmpty());
    }
}
