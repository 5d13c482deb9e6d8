/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding, using an IV of sixteen
 * zero bytes in both directions, so output from encryptAes decrypts with decryptAes under the same
 * key. Since no padding is added, callers must first bring data to a multiple of 16 bytes, which
 * padToBlockSize does. Each JCE failure is logged through SdkLogger and rethrown as an
 * ErrorCodeException with its own code: 200 to 205 when encrypting, 210 to 215 when decrypting.
 */
package com.branoro.iot.sdk;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * {@link AesCipher} is a tool to do encrypt and decrypt stuff.
 * 这个类全部采用AES/CBC/NoPadding方式加密解密
 *
 */
public class AesCipher {

    /**
     * Volatile so that a thread reading a non-null instance outside the lock also sees it fully
     * built.
     */
    public static volatile AesCipher instance;

    public AesCipher() {
    }

    public static AesCipher getInstance() {
        if (null == instance) {
            synchronized (AesCipher.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // only the first to enter creates the instance.
                if (null == instance) {
                    instance = new AesCipher();
                }
            }
        }
        return instance;
    }

    /**
     * @param data the data to encrypt, a multiple of 16 bytes long
     * @param key  the AES key
     * @return byte[]
     * @throws ErrorCodeException 错误码
     */
    public byte[] encryptAes(byte[] data, byte[] key) throws ErrorCodeException {
        try {
            // The key must have a valid AES length (16, 24 or 32 bytes); any other length fails at
            // init with InvalidKeyException, reported as code 203.
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            try {
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[16]));
            } catch (InvalidAlgorithmParameterException e) {
                SdkLogger.logError("encryptAES error", e.getMessage());
                throw new ErrorCodeException(200);
            }
            // With NoPadding, data whose length is not a multiple of 16 fails here with
            // IllegalBlockSizeException, reported as code 204.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(201);
        } catch (NoSuchPaddingException e) {
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(202);
        } catch (InvalidKeyException e) {
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(203);
        } catch (IllegalBlockSizeException e) {
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(204);
        } catch (BadPaddingException e) {
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(205);
        }
    }

    /**
     * @param data
     * @return byte[]
     */
    public byte[] padToBlockSize(byte[] data) {
        // block size is 16, we pad to next 16 base...
        if (data.length % 16 == 0) return data;
        // Rounds the length up to the next multiple of 16; for 20 bytes this gives 16 - 4 + 20 =
        // 32.
        byte[] paddingData = new byte[16 - data.length % 16 + data.length];
        Random random = new Random();
        // Fills the whole array with random hex-digit characters, after which the copy below
        // overwrites the first data.length bytes, so only the tail keeps the filler; data already
        // a multiple of 16, including an empty array, is returned as the same array.
        for (int i = 0; i < paddingData.length; i++) {
            paddingData[i] = (byte) "0123456789abcdef".charAt(random.nextInt(16));
        }
        System.arraycopy(data, 0, paddingData, 0, data.length);
        return paddingData;
    }

    /**
     * 解密
     *
     * @param data the encrypted data
     * @param key  the AES key as hex string
     * @return the decrypted data
     * @throws ErrorCodeException
     */
    public byte[] decryptAes(byte[] data, String key) throws ErrorCodeException {
        // Decodes the hex key text with ByteUtils.fromHex and uses the byte-array overload.
        return decryptAes(data, ByteUtils.fromHex(key));
    }

    /**
     * 解密
     *
     * @param data the encrypted data
     * @param key  the AES key
     * @return the decrypted data
     * @throws ErrorCodeException
     */
    public byte[] decryptAes(byte[] data, byte[] key) throws ErrorCodeException {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            try {
                // Uses the same zero IV as encryptAes, which decryption needs to recover the first
                // block.
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[16]));
            } catch (InvalidAlgorithmParameterException e) {
                SdkLogger.logError("encryptAES error", e.getMessage());
                throw new ErrorCodeException(210);
            }
            // Ciphertext whose length is not a multiple of 16 fails here with
            // IllegalBlockSizeException, reported as code 214.
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(211);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(212);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(213);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(214);
        } catch (BadPaddingException e) {
            e.printStackTrace();
            SdkLogger.logError("encryptAES error", e.getMessage());
            throw new ErrorCodeException(215);
        }
    }

}
