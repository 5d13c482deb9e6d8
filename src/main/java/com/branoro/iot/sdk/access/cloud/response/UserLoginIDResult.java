package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the login id call: the one-time salt of the password login.
 */
public class UserLoginIDResult {
    public String loginId;
}
