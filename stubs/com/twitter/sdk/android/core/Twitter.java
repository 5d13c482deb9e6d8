package com.twitter.sdk.android.core;

/**
 * Plain stand-in for the Twitter SDK's Twitter (the Twitter SDK is not served; nothing in the app signs in with it).
 */
public class Twitter {

    public static void initialize(TwitterConfig config) {
    }
}
