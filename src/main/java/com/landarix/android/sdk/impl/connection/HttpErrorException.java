/*
 * Checked exception holding an HTTP status code and an entity message; its message joins them as
 * "(code) message", for example "(404) Not Found".
 */
package com.landarix.android.sdk.impl.connection;

public class HttpErrorException extends Exception {

    private final int statusCode;


    private final String entityMessage;

    public HttpErrorException(int statusCode, String entityMessage) {
        super("(" + statusCode + ") " + entityMessage);
        this.statusCode = statusCode;
        this.entityMessage = entityMessage;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final String getEntityMessage() {
        return entityMessage;
    }
}
