package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the login calls: the session and the keys of this user.
 */
public class UserLoginResult {
    public String sessionId;
    public String userId;
    public String accessToken;
    public String randomData;
    public String email;
}
