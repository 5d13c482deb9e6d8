/*
 * HTTP error for refused credentials; the no-argument form fixes the status at 403, and the other
 * passes any status through.
 */
package com.landarix.android.sdk.impl.connection;

/**
 * The server refused the client's credentials (HTTP 403).
 */
public class AuthenticationException extends HttpErrorException {

    public AuthenticationException() {
        super(403, "Authentication error");
    }

    public AuthenticationException(int statusCode, String entityMessage) {
        super(statusCode, entityMessage);
    }
}
