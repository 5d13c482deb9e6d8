package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the email code check.
 */
public class AuthEmailCodeResult {
}
