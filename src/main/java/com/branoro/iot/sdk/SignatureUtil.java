/*
 * Checks input whose last 32 bytes must equal the SHA-256 digest of the bytes before them, and
 * computes that digest.
 */
package com.branoro.iot.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignatureUtil {
  public static boolean verify(byte[] data) throws ErrorCodeException {
    // Input shorter than a 32-byte digest fails. Exactly 32 bytes is checked as the digest of an
    // empty body.
    if (data == null || data.length < 32) {
      return false;
    }
    // For a 40-byte input, bytes 0 to 7 are hashed and bytes 8 to 39 are the expected digest.
    byte[] tempData = Arrays.copyOfRange(data, 0, data.length - 32);
    byte[] signature = Arrays.copyOfRange(data, data.length - 32, data.length);
    byte[] targetSignature = digest(tempData);
    return ByteUtils.arrayEquals(targetSignature, signature);
  }

  public static byte[] digest(byte[] data) throws ErrorCodeException {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
      messageDigest.update(data);
      return messageDigest.digest();
    } catch (NoSuchAlgorithmException e) {
      SlkLogger.logError("encryptAES error", e.getMessage());
      throw new ErrorCodeException(22);
    }
  }
}
