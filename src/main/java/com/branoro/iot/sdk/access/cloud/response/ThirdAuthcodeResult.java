package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the third-party auth code call.
 */
public class ThirdAuthcodeResult {
    public String authcode;
}
