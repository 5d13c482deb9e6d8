package com.branoro.iot.sdk;

/**
 * Second name of {@link CryptoUtils} used by the account API: sha and md5 are CryptoUtils' own,
 * encryptAes derives key and IV from the given hash, encryptAesWithIv takes them as given.
 */
public class CipherUtil extends CryptoUtils {

    public static String encryptAes(String content, String hash) {
        return encryptAesWithKey(content, hash);
    }

    /**
     * The three-argument encryptAes that this calls belongs to CryptoUtils, not the two-argument
     * one above.
     */
    public static String encryptAesWithIv(String content, String key, String iv) {
        return encryptAes(content, key, iv);
    }
}
