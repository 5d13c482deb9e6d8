/*
 * Checks the AES and hash helpers of CryptoUtils. A field encrypted with an app key, or with a
 * session key and IV, decrypts back only with the same key and IV. Empty or missing inputs give
 * null, and the hashes come out as lowercase hex.
 */
package com.branoro.iot.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void aesFieldEncryptedWithAKeyDecryptsOnlyWithThatKey() {
        String appKey = "app-key-of-this-test";
        String cipherText = CryptoUtils.encryptAesWithKey("P0716744B3SX7198602064YNOR", appKey);
        assertNotEquals("P0716744B3SX7198602064YNOR", cipherText);
        assertEquals("P0716744B3SX7198602064YNOR", CryptoUtils.decryptAesWithKey(cipherText, appKey));
        // A different key does not throw here; it only fails to give back the plain text.
        assertNotEquals("P0716744B3SX7198602064YNOR", CryptoUtils.decryptAesWithKey(cipherText, "another-key"));
    }

    @Test
    public void sessionKeyAndIvRoundTripAndEmptyInputGivesNull() {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        String cipherText = CryptoUtils.encryptAes("{\"serviceUrl\":\"/v1/x\"}", key, iv);
        assertEquals("{\"serviceUrl\":\"/v1/x\"}", CryptoUtils.decryptAes(cipherText, key, iv));
        // The same key with a different IV also fails to give back the plain text.
        assertNotEquals("{\"serviceUrl\":\"/v1/x\"}", CryptoUtils.decryptAes(cipherText, key, "0000000000000000"));
        // Both an empty plain text and a null key yield null instead of a result or an exception.
        assertNull(CryptoUtils.encryptAes("", key, iv));
        assertNull(CryptoUtils.decryptAes(cipherText, null, iv));
    }

    @Test
    public void hashesAreLowerCaseHexDigests() {
        // These are the standard MD5 and SHA-256 values for "abc", so sha computes SHA-256, and
        // both return lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5("abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha("abc"));
        // key and IV are the first and second 16 hex characters of the hash
        assertEquals("ba7816bf8f01cfea", CryptoUtils.keyFromHash("abc"));
        assertEquals("414140de5dae2223", CryptoUtils.ivFromHash("abc"));
    }
}
