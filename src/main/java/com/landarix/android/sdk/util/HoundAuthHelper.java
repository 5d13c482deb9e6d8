/*
 * Holds the client and request identifiers through chained setters, then generateHeaders turns
 * them into two authentication header values. The request header value is "userId;requestId". The
 * client header value is "clientId;timestamp;signature", where the signature is an HMAC-SHA256 of
 * userId;requestId followed directly by the timestamp. It is keyed with the URL-safe
 * base64-decoded client key and encoded as URL-safe base64 without line wraps.
 */
package com.landarix.android.sdk.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HoundAuthHelper {

    private String clientId;
    private String clientKey;
    private String userId;
    private String requestId;
    /**
     * Boxed so that null means "not set"; generateHeaders then fills it with the current time in
     * seconds.
     */
    private Long searchTimestampSeconds;

    public String getClientId() {
        return clientId;
    }

    public HoundAuthHelper setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public String getClientKey() {
        return clientKey;
    }

    public HoundAuthHelper setClientKey(String clientKey) {
        this.clientKey = clientKey;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public HoundAuthHelper setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public HoundAuthHelper setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public HoundAuthHelper setSearchTimestamp(long timestampSeconds) {
        this.searchTimestampSeconds = timestampSeconds;
        return this;
    }

    public Map<String, String> generateHeaders() {
        if (clientId == null ||
                clientKey == null ||
                userId == null ||
                requestId == null) {
            // All four identifiers are required; the timestamp is not, because it defaults below.
            throw new IllegalArgumentException("You must set all fields before generating the header");
        }

        if (searchTimestampSeconds == null) {
            // The value is stored in the field, so later generateHeaders calls on the same helper
            // reuse this timestamp rather than the current time.
            searchTimestampSeconds = System.currentTimeMillis() / 1000;
        }

        String userIdRequestId = userId + ";" + requestId;
        String searchTimeStampText = Long.toString(searchTimestampSeconds);

        // No separator is placed before the timestamp. With userId "u1", requestId "r9" and
        // timestamp 1000, the signed text is "u1;r91000".
        String b64HmacDigest = encode(clientKey, userIdRequestId + searchTimeStampText);

        Map<String, String> authValues = new HashMap<>();
        authValues.put("Hound-Request-Authentication", userIdRequestId);
        authValues.put("Hound-Client-Authentication", clientId + ";" + searchTimeStampText + ";" + b64HmacDigest);

        return authValues;
    }

    private static String encode(String key, String data) {
        try {
            // A key that is not valid URL-safe base64 makes decode throw IllegalArgumentException,
            // which is caught below and rethrown with a hint about '=' padding.
            byte[] keyBytes = Base64.decode(key, Base64.URL_SAFE);
            Mac hMacDigester = Mac.getInstance("HmacSHA256");
            Key hMacKey = new SecretKeySpec(keyBytes, "HmacSHA256");
            hMacDigester.init(hMacKey);

            // data.getBytes() uses the platform default charset.
            return Base64.encodeToString(hMacDigester.doFinal(data.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Client ID/KEY may not be valid (check padding '=' at the end)", e);
        }
    }
}
