/*
 * Hashes strings to lowercase hex (MD5, SHA-1, SHA-256) through one shared digest method, signs
 * text with HMAC-SHA1 and returns Base64, converts strings to and from Base64, and runs AES-CBC
 * with PKCS5 padding on UTF-8 text, carrying the ciphertext as Base64. The digest and HMAC methods
 * catch library exceptions and return null or "". The Base64 string helpers catch any exception
 * and return null. The AES methods pass every failure on to the caller.
 */
package com.branoro.air.ui.tools;

import android.text.TextUtils;
import android.util.Base64;

import com.branoro.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private static final String HMACSHA1 = "HMACSHA1";
    private static final String UTF_8 = "UTF-8";


    /**
     * MD5加密
     */
    public static String md5(String content) {
        return encrypt(content, "md5");
    }

    /**
     * SHA 加密
     */
    public static String sha(String content) {
        return encrypt(content, "sha-1");
    }

    /**
     * SHA-256 加密
     */
    public static String sha256(String content) {
        return encrypt(content, "sha-256");
    }

    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @param type    加密的类型
     */
    private static String encrypt(String content, String type) {
        // Empty or whitespace-only content throws IllegalArgumentException. A null or blank type
        // falls back to md5, and an unknown algorithm name prints a stack trace and returns null.
        if (content == null || "".equals(content.trim())) {
            throw new IllegalArgumentException("请输入要加密的内容");
        }

        if (type == null || "".equals(type.trim())) {
            type = "md5";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            digest.update(content.getBytes("UTF8"));
            byte digestBytes[] = digest.digest();
            return hex(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 字节转换成16进制
     */
    private static String hex(byte[] digestBytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digestBytes.length; i++) {
            // OR-ing 0x100 makes every value three hex digits long, and substring(1, 3) keeps the
            // low two, which preserves leading zeros: byte 0x0A becomes 0x10A, then "10a", then
            // "0a". An MD5 digest therefore gives 32 characters.
            sb.append(Integer.toHexString(digestBytes[i] & 0xFF | 0x100).substring(1, 3));
        }
        return sb.toString();

    }

    /**
     * HMAC-SHA1 签名，结果为Base64编码
     */
    public static String hmacSha1(String encryptText, String encryptKey) {
        try {
            // The key is URL-encoded before use, so reserved characters change its bytes (a space
            // becomes +); anyone computing the same signature has to encode the key the same way
            // to match.
            encryptKey = URLEncoder.encode(encryptKey, UTF_8);
            Mac mac = Mac.getInstance(HMACSHA1);
            SecretKeySpec signingKey = new SecretKeySpec(encryptKey.getBytes(UTF_8), HMACSHA1);
            mac.init(signingKey);
            byte[] bytes = mac.doFinal(encryptText.getBytes(UTF_8));
            // Unlike the NO_WRAP helpers below, the DEFAULT flag puts a line break at the end of
            // the result; any caught failure returns "".
            return new String(Base64.encode(bytes, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            L.e(HMACSHA1, e.getMessage());
        } catch (InvalidKeyException e) {
            L.e(HMACSHA1, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            L.e(HMACSHA1, e.getMessage());
        }
        return "";
    }

    /**
     * base64解密
     */
    public static String base64Decode(String encrypt) {
        String result = null;
        try {
            if (TextUtils.isEmpty(encrypt)) {
                // Null or empty input is returned unchanged, and input that is not valid Base64
                // gives null. Both conversions use the platform default charset.
                return encrypt;
            }
            byte[] deEncodeBytes = Base64.decode(encrypt.getBytes(), Base64.NO_WRAP);
            result = new String(deEncodeBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * base64编码
     */
    public static String base64encode(String content) {
        String result = null;
        try {
            if (TextUtils.isEmpty(content)) {
                return content;
            }
            result = Base64.encodeToString(content.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * AES加密   CBC模式
     */
    public static String encryptAESCBC(String content, String aesKey, String ivString) throws Exception {
        // The UTF-8 key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. The
        // ciphertext is returned as NO_WRAP Base64.
        Cipher cipher = Cipher.getInstance("AES/CBC/pkcs5padding");

        byte[] byteContent = content.getBytes(StandardCharsets.UTF_8);

        SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");

        IvParameterSpec iv = new IvParameterSpec(ivString.getBytes(StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        byte[] result = cipher.doFinal(byteContent);

        return bytes2base64(result);
    }


    /**
     * AES解密
     */
    public static String decryptAESCBC(String base64Content, String aesKey, String ivString) throws Exception {
        // Reverses encryptAESCBC and needs the same key and IV strings; malformed Base64 or a
        // padding mismatch throws to the caller.
        Cipher cipher = Cipher.getInstance("AES/CBC/pkcs5padding");

        SecretKeySpec key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");

        IvParameterSpec iv = new IvParameterSpec(ivString.getBytes(StandardCharsets.UTF_8));

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] result = cipher.doFinal(base642bytes(base64Content));
        return new String(result, StandardCharsets.UTF_8);
    }

    /**
     * 字节数组转Base64编码
     *
     * @param bytes bytes
     * @return String
     */
    public static String bytes2base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Base64编码转字节数组
     *
     * @param base64 base64String
     * @return byte[]
     */
    public static byte[] base642bytes(String base64) {
        return Base64.decode(base64.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
