/*
 * Defines the lifecycle every search shares and the listener pieces a caller combines: Listener
 * marks a listener type, BaseListener carries error and abort, and the receiver interfaces choose
 * parsed or raw responses and updates. The generic Builder collects the settings as public fields;
 * build() fills in the default endpoint, runs preBuildCheck and hands itself to the subclass's
 * buildWithThis.
 */
package com.landarix.android.sdk;

import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.model.sdk.HoundUpdate;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Contract shared by voice and text searches: start once, abort at any time, and report to a
 * listener built from the receiver interfaces below.
 */
public interface BaseSearch {

    /**
     * Sent when neither Search.setCustomUserAgent nor the http.agent property gives one.
     */
    String DEFAULT_USER_AGENT = "VoiceSearchSDK (Android)";

    void start();

    void abort();

    VoiceSearchState getState();

    /** Marker of every search listener. */
    interface Listener {}

    interface BaseListener {
        void onError(Exception e, VoiceSearchInfo info);

        void onAbort(VoiceSearchInfo info);
    }

    /**
     * UnifiedSearchImpl prefers this over RawResponseReceiver when a listener implements both.
     */
    interface ParsedResponseReceiver {
        void onResponse(HoundResponse response, VoiceSearchInfo info);
    }

    interface RawResponseReceiver {
        void onResponse(String response, VoiceSearchInfo info);
    }

    /**
     * The update receivers extend the matching response receiver, so a listener that takes updates
     * also takes the final response in the same form.
     */
    interface ParsedResponseUpdateReceiver extends ParsedResponseReceiver {
        void onUpdate(HoundUpdate update, VoiceSearchInfo info);
    }

    interface RawResponseUpdateReceiver extends RawResponseReceiver {
        void onUpdate(String update, VoiceSearchInfo info);
    }

    /**
     * B is the concrete builder itself, S the search it builds and L the listener type it accepts;
     * e.g. AsyncTextSearch.Builder.setClientId returns AsyncTextSearch.Builder through getThis, so
     * setQuery can follow in the same chain.
     */
    abstract static class Builder<B extends Builder<B, S, L>, S extends BaseSearch, L extends Listener> {

        public HoundRequestInfo requestInfo;
        public String clientId;
        public String clientKey;
        /**
         * Where the search is sent; when left null, build() uses getDefaultEndpoint().
         */
        public URI endpoint;
        /**
         * Milliseconds to wait for the server before the search fails with a timeout.
         */
        public int searchingMaxDuration = 30000;
        public boolean waitForExtraData;
        public String versionExtension = "";
        public String inputLanguageIetfTag;
        public String inputLanguageEnglishName;
        public boolean sendRequestInfoInHttpHeader;
        /**
         * Parse replies into HoundResponse objects; without it only the raw JSON is passed on.
         */
        public boolean parseResponseUpdate = true;
        public Map<String, String> queryParameters;
        public L listener;

        public B setRequestInfo(HoundRequestInfo requestInfo) {
            this.requestInfo = requestInfo;
            return getThis();
        }

        public B setClientId(String clientId) {
            this.clientId = clientId;
            return getThis();
        }

        public B setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return getThis();
        }

        public B setListener(L listener) {
            this.listener = listener;
            return getThis();
        }

        public S build() {
            // The default must be filled in before preBuildCheck, which reads the endpoint's
            // scheme.
            if (endpoint == null) {
                endpoint = getDefaultEndpoint();
            }
            preBuildCheck();
            return buildWithThis();
        }

        protected abstract B getThis();

        protected abstract S buildWithThis();

        protected abstract URI getDefaultEndpoint();

        protected abstract List<String> getSupportedSchemes();

        /**
         * Checks run in this order and the first failure throws, so only one missing setting is
         * reported per build.
         */
        protected void preBuildCheck() {
            if (requestInfo == null) {
                throw new IllegalArgumentException("You must set a request info");
            }
            if (requestInfo.getUserId() == null) {
                throw new IllegalArgumentException("You must set a 'UserId' in the request info");
            }
            if (requestInfo.getRequestId() == null) {
                throw new IllegalArgumentException("You must set a 'RequestId' in the request info");
            }
            if (clientId == null) {
                throw new IllegalArgumentException("You must set a clientId");
            }
            if (clientKey == null) {
                throw new IllegalArgumentException("You must set a clientKey");
            }
            if (listener == null) {
                throw new IllegalArgumentException("You must set a listener");
            }
            // A relative URI has no scheme and is refused; the lowercased scheme must appear in
            // the subclass's list, e.g. HTTPS passes for a list holding https.
            if (endpoint.getScheme() == null
                    || !getSupportedSchemes().contains(endpoint.getScheme().toLowerCase())) {
                throw new IllegalArgumentException("Unsupported endpoint scheme: " + endpoint);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("endpoint = ").append(endpoint).append("\n");
            sb.append("clientId = ").append(clientId).append("\n");
            sb.append("requestInfo = ").append(requestInfo != null ? "[set]" : "[not set]").append("\n");
            sb.append("listener = ").append(listener != null ? listener.getClass().getName() : "[not set]").append("\n");
            sb.append("searchingMaxDuration = ").append(searchingMaxDuration).append(" ms\n");
            return sb.toString();
        }
    }
}
