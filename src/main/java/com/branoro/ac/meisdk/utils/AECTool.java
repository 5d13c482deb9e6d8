package com.branoro.ac.meisdk.utils;

import com.branoro.iot.sdk.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the plugin request URLs and encrypts their bodies, and decrypts the replies, with a secret made of the app
 * key, or of the app key and the session once there is one ("appKey:session").
 * A URL gets "&sign=" and the lower-case hex HMAC-SHA256 of path, "?", query and body. A body is AES/CBC/PKCS5 under
 * the first 16 bytes of the secret's SHA-256, a random 16-byte IV in front, all as lower-case hex.
 */
public class AECTool {
    /**
     * One shared generator supplies every IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encodeUrl(String baseUrl, String path, String query, String body, String appKey) {
        return encodeUrl(baseUrl, path, query, body, appKey, null);
    }

    public static String encodeUrl(String baseUrl, String path, String query, String body, String appKey,
                                   String session) {
        // The signed text is path, "?", query and then body. For example, "/v1/x", "a=1" and "{}"
        // sign "/v1/x?a=1{}", and the server must rebuild exactly that.
        String pathAndQuery = path + "?" + query;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret(appKey, session), "HmacSHA256"));
            // A null body signs the same as an empty one.
            byte[] sign = mac.doFinal((pathAndQuery + (body == null ? "" : body)).getBytes(StandardCharsets.UTF_8));
            // baseUrl is joined with no separator, so baseUrl and path must meet with exactly one
            // "/". The sign always comes last.
            return baseUrl + pathAndQuery + "&sign=" + ByteUtils.toHex(sign);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeBody(String body, String appKey) {
        return encodeBody(body, appKey, null);
    }

    /**
     * A null body is encrypted as the empty text.
     */
    public static String encodeBody(String body, String appKey, String session) {
        byte[] iv = new byte[16];
        // A fresh IV on every call means equal bodies encrypt to different text.
        RANDOM.nextBytes(iv);
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, appKey, session, iv)
                    .doFinal((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            // The IV gives 32 hex chars, then the ciphertext follows. For example, a 5-byte body
            // pads to 16 bytes, making 64 hex chars in all.
            return ByteUtils.toHex(iv) + ByteUtils.toHex(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeBody(String data, String appKey) {
        return decodeBody(data, appKey, null);
    }

    /**
     * Null when the data is not an encrypted body under this secret.
     */
    public static String decodeBody(String data, String appKey, String session) {
        try {
            byte[] bytes = ByteUtils.fromHex(data);
            // The first 16 bytes are the IV, as encodeBody writes them.
            byte[] iv = Arrays.copyOfRange(bytes, 0, 16);
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE, appKey, session, iv)
                    .doFinal(Arrays.copyOfRange(bytes, 16, bytes.length));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] secret(String appKey, String session) {
        // A null or empty session means the app key alone is used. For example, app key "k" with
        // session "s" gives "k:s".
        String secret = StringUtils.isNullorEmpty(session) ? appKey : appKey + ":" + session;
        return secret.getBytes(StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String appKey, String session, byte[] iv) throws GeneralSecurityException {
        // AES-128: the key is the first 16 of SHA-256's 32 bytes.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret(appKey, session)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
