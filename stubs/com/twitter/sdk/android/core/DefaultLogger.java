package com.twitter.sdk.android.core;

/**
 * Plain stand-in for the Twitter SDK's DefaultLogger (the Twitter SDK is not served; a sign-in service is not rebuilt).
 */
public class DefaultLogger {

    public DefaultLogger(int logLevel) {
    }
}
