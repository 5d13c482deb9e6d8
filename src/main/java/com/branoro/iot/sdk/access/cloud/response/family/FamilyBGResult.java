package com.branoro.iot.sdk.access.cloud.response.family;

/**
 * Reply of the home group picture upload.
 */
public class FamilyBGResult {
    public String profilePicUrl;
}
