package com.landarix.android.sdk;

import android.net.SSLSessionCache;

import com.fasterxml.jackson.databind.JsonNode;

import cz.msebera.android.httpclient.client.CookieStore;

/**
 * Process-wide settings read by every search; all state is static and shared.
 */
public class Search {

    public static final String LOG_TAG = "Houndify";

    public static final String DEFAULT_ENDPOINT_BASE = "https://api.houndify.com";

    private static boolean debug;
    /**
     * Defaults to true, so conversation state is kept until a caller turns this off.
     */
    private static boolean saveConversationStateEnabled = true;
    private static JsonNode savedConversationState;
    private static SSLSessionCache sslSessionCache;
    private static String customUserAgent;
    private static String customEndpointBase;
    private static CookieStore cookieStore;

    /**
     * Returns true if debugging info should be logged to logcat
     * @return true if debugging info should be logged to logcat
     */
    public static boolean isDebug() {
        return Search.debug;
    }

    /**
     * Set to true if debugging info should be logged to logcat
     * @param debug set to true if debugging info should be logged to logcat
     */
    public static void setDebug(boolean debug) {
        Search.debug = debug;
    }

    /**
     * Whether the conversation state is saved in-memory.
     * By default this is set to true.
     * @return whether the conversation state is saved in-memory.
     */
    public static boolean isSaveConversationStateEnabled() {
        return saveConversationStateEnabled;
    }

    /**
     * Set whether conversation state is saved in memory.
     * By default this is set to true.
     * @param enabled set to false to disable the conversation state from being saved in memory
     *               (this also clears any saved state) or to true to enable the conversation
     *               state to be saved in memory.
     */
    public static void setSaveConversationStateEnabled(boolean enabled) {
        saveConversationStateEnabled = enabled;
        if (!enabled)
        {
            // Disabling also drops any stored state, so re-enabling later starts with no memory.
            savedConversationState = null;
        }
    }

    /**
     * Accessor for the saved conversation state
     * @return the saved conversation state, as set by calling Search.setSavedConversationState()
     */
    public static JsonNode getSavedConversationState() {
        return savedConversationState;
    }

    /**
     * Set the conversation state to save. Ignored when saving conversation state is disabled.
     * @param json the conversation state, typically from a response to a previous query
     */
    public static void setSavedConversationState(JsonNode json) {
        // While saving is disabled the given state is dropped, not queued for later.
        if (Search.saveConversationStateEnabled) {
            Search.savedConversationState = json;
        }
    }

    /**
     * Clears the stored conversation state, which clears the "memory" of the conversation.
     */
    public static void clearSavedConversationState() {
        savedConversationState = null;
    }

    /**
     * Instance of the ssl session cache if ssl session caching has been enabled.
     * @return instance of the ssl session cache or null if ssl session caching hasn't been enabled.
     */
    public static SSLSessionCache getSSLSessionCache() {
        return Search.sslSessionCache;
    }

    /**
     * Set the ssl session cache.
     * @param sslSessionCache an instance of the ssl session cache
     */
    public static void setSSLSessionCache(SSLSessionCache sslSessionCache) {
        Search.sslSessionCache = sslSessionCache;
    }

    /**
     * Returns the user agent string to send to the server.
     * If the custom user agent hasn't been set, then default to the http.agent system property.
     * @return the user agent string to send to the server
     */
    public static String getUserAgent() {
        if (customUserAgent != null) {
            return customUserAgent;
        }
        // Falls back to the platform's http.agent property, which may itself be null.
        return System.getProperty("http.agent");
    }

    /**
     * Set the user agent string to send in all http requests instead of the default.
     * @param userAgent a custom user agent string to send to the server
     */
    public static void setCustomUserAgent(String userAgent) {
        customUserAgent = userAgent;
    }

    /**
     * Get the cookie store
     * @return the cookie store or null (default)
     */
    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    /**
     * Set a cookie store.
     *
     * CookieStore cookieStore = new BasicCookieStore();
     * Search.setCookieStore(cookieStore);
     *
     * @param store the cookie store to use
     */
    public static void setCookieStore(CookieStore store) {
        cookieStore = store;
    }

    /**
     * Get the base endpoint to use in all search requests.
     * For example: https://api.houndify.com by default but can be overriden with setEndpointBase()
     * @return the base endpoint to use in all search requests.
     */
    public static String getEndpointBase() {
        // A null custom base means the default base is used.
        if (customEndpointBase == null) {
            return DEFAULT_ENDPOINT_BASE;
        }

        return customEndpointBase;
    }
    /**
     * Set a custom endpoint base to use instead of the default.
     * For example: base = https://api.houndify.com
     * Custom endpoint base usage example:
     *
     * Search.setEndpointBase("https://webproxy.example:1234");
     *
     * @param base the base endpoint to use by overriding the default https://api.houndify.com
     */
    public static void setEndpointBase(String base) {
        customEndpointBase = base;
    }
}
