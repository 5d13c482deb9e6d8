package com.branoro.ac.meisdk.common;

/**
 * A push notification parsed for the host app: its title and message.
 */
public class NotificationBean {
    /**
     * Both fields stay null until they are set.
     */
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
