package com.branoro.air.ui.config;

import com.landarix.android.sdk.Search;

/**
 * The outside hosts the app calls over HTTP, in one place. Each is a setting, a system property whose default is the
 * host the code names; a run points them at this machine (the stand-ins on 127.0.0.1), e.g.
 * {@code -Dapp.host.cloud=http://127.0.0.1:8080}. App applies them as it starts. The SDK's server is the SDK's own
 * setting of the same kind, sdk.server.host, which it reads as it starts (MSmartSDK.initSDKWithAppID).
 */
public class Hosts {

    /**
     * The appliance cloud (scheme and host) of the chat's plugin requests.
     */
    public static String cloud() {
        // Read on every call, so a property set later counts from the next call on.
        return System.getProperty("app.host.cloud", "https://api.example");
    }

    /**
     * Scheme and host that replace those of the URLs the code posts to through NetUtils (region list, log and image
     * upload, privacy page) and that HttpChannel (weather and its token) uses; unset, each keeps the host the code
     * names.
     */
    public static String netUtils() {
        // No default: null when unset.
        return System.getProperty("app.host.netutils");
    }

    /**
     * Facebook's domain; its SDK calls https://graph.&lt;domain&gt;. A run on this machine gives one whose host is
     * 127.0.0.1, e.g. "stand-in@127.0.0.1:8080".
     */
    public static String facebook() {
        // A domain without scheme or path.
        return System.getProperty("app.host.facebook", "facebook.com");
    }

    /**
     * The voice and text search server.
     */
    public static String search() {
        // Unset, the search SDK's own endpoint constant applies.
        return System.getProperty("app.host.search", Search.DEFAULT_ENDPOINT_BASE);
    }
}
