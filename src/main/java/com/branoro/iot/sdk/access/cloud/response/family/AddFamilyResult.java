package com.branoro.iot.sdk.access.cloud.response.family;

/**
 * Reply of the home group creation.
 */
public class AddFamilyResult {
    public String id;
    public String number;
}
