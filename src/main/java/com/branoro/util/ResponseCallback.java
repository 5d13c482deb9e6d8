/*
 * Receives a request's outcome: the response text, or an error message that may be null.
 */
package com.branoro.util;

public interface ResponseCallback {
    void receiveMessage(String message);
    void onError(String message);
}
