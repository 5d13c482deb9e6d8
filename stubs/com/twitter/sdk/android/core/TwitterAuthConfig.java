package com.twitter.sdk.android.core;

/**
 * Plain stand-in for the Twitter SDK's TwitterAuthConfig (the Twitter SDK is not served).
 */
public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
