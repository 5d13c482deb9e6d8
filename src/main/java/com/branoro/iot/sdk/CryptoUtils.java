/*
 * Static front for the EncodeAndDecodeUtils singleton: hashing, AES with a given key and IV, AES
 * whose key and IV are cut from a string's digest, and keyless byte AES. The wrapper methods print
 * codec exceptions and return null, so null means empty input and failure alike.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.common.utils.EncodeAndDecodeUtils;

import java.util.Locale;

/**
 * 该类主要设计用于加密解密工具
 */
public class CryptoUtils {

    public static final EncodeAndDecodeUtils encodeUtils = EncodeAndDecodeUtils.getInstance();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String md5(String content) {
        return encodeUtils.encodeMD5(content);
    }

    public static byte[] md5WithoutKey(byte[] src) {
        return encodeUtils.emd5WithoutKey(src);
    }

    public static byte[] md5Bytes(byte[] src) {
        return encodeUtils.encodeMD5(src);
    }

    public static String sha(String content) {
        // The digest is lowercased with the default locale, so a key or IV cut from it does not
        // depend on the letter case the codec returns.
        return encodeUtils.encodeSHA(content).toLowerCase(Locale.getDefault());
    }

    public static String decryptAes(String content, String key, String iv) {
        try {
            // A null or zero-length content or key returns null without calling the codec. The iv
            // is passed through as given, possibly null.
            if (!isEmpty(content) && !isEmpty(key)) {
                return encodeUtils.decodeAES(content, key, iv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptAes(String content, String key, String iv) {
        SdkLogger.logInfo("encodeAES128", "lllllllll");
        try {
            if (!isEmpty(content) && !isEmpty(key)) {
                return encodeUtils.encodeAES(content, key, iv);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes characters 16 to 31 of the lowercased SHA string, the 16 right after those keyFromHash
     * uses, so key and IV do not overlap. When the flag is off it returns null, and the WithKey
     * methods then pass a null IV. A digest shorter than 32 characters throws
     * StringIndexOutOfBoundsException here, which the WithKey callers catch and turn into null.
     */
    public static String ivFromHash(String hash) {
        if (Flags.SECONDARY_FLAG) {
            String sha = sha(hash);
            if (sha != null) {
                return sha.substring(16, 32); // 使用 SHA 结果的第16到32位作为IV
            }
        }
        return null;
    }

    /**
     * 根据字符串的 HASH 生成 KEY，所使用的方式 MD5 或 SHA 结果的前16位
     * @param hash 用于生成 KEY 的字符串
     * @return AES 所需要用的密码
     */
    public static String keyFromHash(String hash) {
        String keyHash;
        if (Flags.SECONDARY_FLAG) {
            keyHash = sha(hash);

        } else {
            keyHash = md5(hash);
        }

        if (keyHash != null) {
            return keyHash.substring(0, 16);
        }
        return null;
    }

    /**
     * Key and IV both come from the same hash string, so encryptAesWithKey and decryptAesWithKey
     * round-trip only with the same hash and the same flag setting.
     */
    public static String decryptAesWithKey(String content, String hash) {
        try {
            if (!isEmpty(content) && !isEmpty(hash)) {
                String key = keyFromHash(hash);
                String iv = ivFromHash(hash);
                if (!isEmpty(key)) {
                    return encodeUtils.decodeAES(content, key, iv);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptAesWithKey(String content, String hash) {
        try {
            if (!isEmpty(content) && !isEmpty(hash)) {
                String key = keyFromHash(hash);
                String iv = ivFromHash(hash);
                if (!isEmpty(key)) {
                    return encodeUtils.encodeAES(content, key, iv);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null data returns null, and a codec exception is printed and also gives null.
     */
    public static byte[] decryptAes32(byte[] data) {
        if (data != null) {
            try {
                return encodeUtils.daes32WithoutKey(data);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static byte[] encryptAes32(byte[] data) {
        if (data != null) {
            try {
                return encodeUtils.eaes32WithoutKey(data);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
