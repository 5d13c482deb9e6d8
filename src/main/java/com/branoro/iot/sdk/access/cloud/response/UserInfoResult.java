package com.branoro.iot.sdk.access.cloud.response;

/**
 * Reply of the user info calls: the user's profile.
 */
public class UserInfoResult {
    public String id;
    public String mobile;
    public String email;
    public String address;
    /**
     * Held as text like every field here, so parse it before doing arithmetic.
     */
    public String age;
    public String nickname;
    public String sex;
    public String phone;
    public String signature;
    public String profilePicUrl;
    public String registerTime;
}
