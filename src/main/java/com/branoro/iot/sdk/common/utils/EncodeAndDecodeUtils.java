package com.branoro.iot.sdk.common.utils;

import com.branoro.iot.sdk.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and AES of the SDK. Text in and out is hex; a key or IV given as a string is used as
 * its bytes (16 characters for AES-128). With an IV, AES runs in CBC mode, without one in ECB
 * mode, always with PKCS5 padding. The "WithoutKey" methods use the SDK's own built-in key.
 */
public class EncodeAndDecodeUtils {

    /**
     * The built-in key of the "WithoutKey" methods (32 bytes, AES-256).
     */
    private static final byte[] BUILT_IN_KEY = "branoro-iot-sdk-built-in-key-v01".getBytes(StandardCharsets.UTF_8);

    /**
     * volatile, so no thread sees the instance before its construction has finished, which
     * double-checked locking relies on.
     */
    private static volatile EncodeAndDecodeUtils instance;

    public static EncodeAndDecodeUtils getInstance() {
        if (instance == null) {
            synchronized (EncodeAndDecodeUtils.class) {
                // Checked again under the lock because two threads may both pass the first check.
                if (instance == null) {
                    instance = new EncodeAndDecodeUtils();
                }
            }
        }
        return instance;
    }

    /**
     * MD5 of the text as 32 lower-case hex characters.
     */
    public String encodeMD5(String content) {
        // A null content throws NullPointerException.
        return ByteUtils.toHex(encodeMD5(content.getBytes(StandardCharsets.UTF_8)));
    }

    public byte[] encodeMD5(byte[] data) {
        return digest("MD5", data);
    }

    /**
     * MD5 of the data followed by the built-in key.
     */
    public byte[] emd5WithoutKey(byte[] data) {
        // For 5 data bytes the input is 37 bytes: the data, then the 32 key bytes.
        byte[] input = new byte[data.length + BUILT_IN_KEY.length];
        System.arraycopy(data, 0, input, 0, data.length);
        System.arraycopy(BUILT_IN_KEY, 0, input, data.length, BUILT_IN_KEY.length);
        return encodeMD5(input);
    }

    /**
     * SHA-256 of the text as 64 lower-case hex characters.
     */
    public String encodeSHA(String content) {
        return ByteUtils.toHex(digest("SHA-256", content.getBytes(StandardCharsets.UTF_8)));
    }

    public String encodeAES(String content, String key, String iv) throws GeneralSecurityException {
        // A null iv selects ECB. The key bytes must number 16, 24 or 32, and an IV must be 16
        // bytes, or init throws.
        byte[] data = aes(Cipher.ENCRYPT_MODE, content.getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8), iv == null ? null : iv.getBytes(StandardCharsets.UTF_8));
        return ByteUtils.toHex(data);
    }

    public String decodeAES(String content, String key, String iv) throws GeneralSecurityException {
        // A wrong key or padding throws here rather than returning null, unlike the byte[]
        // overload.
        byte[] data = aes(Cipher.DECRYPT_MODE, ByteUtils.fromHex(content),
                key.getBytes(StandardCharsets.UTF_8), iv == null ? null : iv.getBytes(StandardCharsets.UTF_8));
        // The decrypted bytes are read as UTF-8.
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Null when the data does not decrypt with the key (as a BLE frame from an earlier session).
     */
    public byte[] decodeAES(byte[] data, byte[] key) {
        try {
            return aes(Cipher.DECRYPT_MODE, data, key, null);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * There is no IV, so this is ECB. Output length is padded to a multiple of 16.
     */
    public byte[] encodeAES(byte[] data, byte[] key) throws GeneralSecurityException {
        return aes(Cipher.ENCRYPT_MODE, data, key, null);
    }

    public byte[] eaes32WithoutKey(byte[] data) throws GeneralSecurityException {
        // PKCS5 always pads, so 16 bytes in give 32 out and 20 give 32.
        return aes(Cipher.ENCRYPT_MODE, data, BUILT_IN_KEY, null);
    }

    public byte[] daes32WithoutKey(byte[] data) throws GeneralSecurityException {
        return aes(Cipher.DECRYPT_MODE, data, BUILT_IN_KEY, null);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key, byte[] iv) throws GeneralSecurityException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher;
        if (iv != null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKeySpec, new IvParameterSpec(iv));
        } else {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, secretKeySpec);
        }
        // A new Cipher is made on every call, so calls share no state and may run on several
        // threads at once.
        return cipher.doFinal(data);
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (GeneralSecurityException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
