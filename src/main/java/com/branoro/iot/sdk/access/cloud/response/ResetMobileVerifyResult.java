package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the mobile reset check: the id the password reset then sends.
 */
public class ResetMobileVerifyResult {
    public String resetId;
}
