package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the profile picture upload.
 */
public class UserPicUploadResult {
    public String profilePicUrl;
}
