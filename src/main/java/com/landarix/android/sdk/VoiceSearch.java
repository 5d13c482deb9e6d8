/*
 * Declares the voice search session and the listener types a caller can register with it. Each of
 * the four listener types joins the recording callbacks, partial transcript updates and one kind
 * of response receiver: parsed or raw, final or updating. Builder fills in the default endpoint
 * and allowed schemes for its generic base, and every session it builds is a UnifiedSearchImpl.
 */
package com.landarix.android.sdk;

import android.util.Log;

import com.landarix.core.model.sdk.PartialTranscript;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public interface VoiceSearch extends BaseVoiceSearch {

    /**
     * Computed once when the interface loads, so a later Search.setEndpointBase does not change
     * it.
     */
    String DEFAULT_ENDPOINT = Search.getEndpointBase() + "/v1/audio";

    public static interface HoundResponseListener extends Listener, BaseListener, BaseSearch.ParsedResponseReceiver {
    }    

    public static interface RawResponseListener extends Listener, BaseListener, BaseSearch.RawResponseReceiver {

    }    

    public static interface HoundResponseUpdateListener extends Listener, BaseListener, BaseSearch.ParsedResponseUpdateReceiver {
    }
    
    public static interface RawResponseUpdateListener extends Listener, BaseListener, BaseSearch.RawResponseUpdateReceiver {

    }    

    public static interface BaseListener extends BaseVoiceSearch.BaseListener, TranscriptionUpdateListener {
    }    

    public static interface TranscriptionUpdateListener {
        /**
         * Called when a partial transcription result is received.
         * @param partial the partial transcription result.
         */
        void onTranscriptionUpdate(PartialTranscript partial);
    }    

    public static interface Listener extends BaseVoiceSearch.Listener  {

    }
    
    public static class Builder extends BaseVoiceSearch.Builder<VoiceSearch.Builder,VoiceSearch,VoiceSearch.Listener> {

        /**
         * Returned to the base builder as the only URI schemes it accepts: plain and secure HTTP
         * and WebSocket.
         */
        private static final List<String> SUPPORTED_SCHEMES = Arrays.asList("http", "https", "ws", "wss");

        @Override
        protected URI getDefaultEndpoint() {
            return URI.create(DEFAULT_ENDPOINT);
        }

        @Override
        protected List<String> getSupportedSchemes() {
            return SUPPORTED_SCHEMES;
        }

        @Override
        public VoiceSearch.Builder setListener(VoiceSearch.Listener listener) {
            return super.setListener(listener);
        }

        @Override
        protected VoiceSearch buildWithThis() {
            Log.i(Search.LOG_TAG, "Building a Voice Search session");

            // Every voice session built here, whatever options were set, is a UnifiedSearchImpl.
            return new UnifiedSearchImpl(this);
        }

        @Override
        public String toString() {
            return super.toString();
        }

        /**
         * Returning this lets the base class's chained setters return VoiceSearch.Builder rather
         * than the generic type.
         */
        @Override
        protected Builder getThis() {
            return this;
        }

    }    

}
