package com.branoro.ac.meisdk.utils;

import android.content.Context;

/**
 * Credentials of the voice/text search service. The key is URL-safe Base64, as the search's request signing decodes
 * it into its HMAC key.
 */
public class ClientCredentialsUtil {
    private static final String CLIENT_ID = "meisdk-voice-client";
    private static final String CLIENT_KEY = "bWVpc2RrLXZvaWNlLWNsaWVudC1rZXk=";

    /**
     * The same fixed values are returned whatever context is passed.
     */
    public static String getClientId(Context context) {
        return CLIENT_ID;
    }

    public static String getClientKey(Context context) {
        return CLIENT_KEY;
    }
}
