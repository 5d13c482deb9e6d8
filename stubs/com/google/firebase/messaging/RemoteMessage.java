package com.google.firebase.messaging;

import java.util.Map;

/**
 * Plain stand-in for Firebase's RemoteMessage (Firebase is not served): sender and data of one push.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** A data push carries no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {

        public String getBody() {
            return null;
        }
    }
}
