package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Plain stand-in for the Twitter SDK's TwitterConfig (the Twitter SDK is not served).
 */
public class TwitterConfig {

    private TwitterConfig() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Drops all settings, which the SDK's config keeps.
         */
        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
