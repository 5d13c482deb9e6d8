package com.branoro.ac.meisdk.model;

/**
 * The signed-in user handed to the SDK: id and avatar URL.
 */
public class UserBean {
    /**
     * Both fields stay null until they are set.
     */
    private String userId;
    private String userPicUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }
}
