/*
 * Wraps a blocking TextSearch so it runs once on its own worker thread. start moves the state from
 * INIT to SEARCHING and spawns the thread. search() calls TextSearch, saves the conversation state
 * of the top result, and posts the outcome to the main looper, where the state is switched to its
 * final value just before the listener is called. abort cancels the TextSearch and posts onAbort.
 * The Builder checks its settings and reads the endpoint base when build() runs.
 */
package com.landarix.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.landarix.core.model.sdk.HoundResponse;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a blocking TextSearch on a worker thread and reports the outcome to the listener on the
 * main thread.
 */
public class AsyncTextSearch implements BaseSearch {

    private static final String LOG_TAG = "AsyncTextSearch";

    /**
     * Joins the marker with the error/abort and parsed-response receivers, so every response
     * callback here gets a parsed HoundResponse rather than raw JSON.
     */
    public interface HoundResponseListener extends BaseSearch.Listener, BaseSearch.BaseListener,
            BaseSearch.ParsedResponseReceiver {
        @Override
        void onResponse(HoundResponse response, VoiceSearchInfo info);

        @Override
        void onError(Exception e, VoiceSearchInfo info);

        @Override
        void onAbort(VoiceSearchInfo info);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HoundResponseListener listener;
    private final TextSearch textSearch;
    /**
     * Read by getState from any thread and written both by the caller of start and by runnables on
     * the main thread, so it is volatile.
     */
    private volatile VoiceSearchState state = VoiceSearchState.STATE_INIT;

    private AsyncTextSearch(Builder builder) {
        listener = builder.listener;
        // OkHttp refuses a header without a value, and http.agent is unset outside a device
        if (Search.getUserAgent() == null) {
            Search.setCustomUserAgent(DEFAULT_USER_AGENT);
        }
        textSearch = new TextSearch.Builder()
                .setEndpoint(builder.endpoint, builder.sendRequestInfoInHttpHeader)
                .setRequestInfo(builder.requestInfo)
                .setClientId(builder.clientId)
                .setClientKey(builder.clientKey)
                .setQuery(builder.query)
                .setInputLanguageIetfTag(builder.inputLanguageIetfTag)
                .setInputLanguageEnglishName(builder.inputLanguageEnglishName)
                .setSendRequestInfoInHttpHeader(builder.sendRequestInfoInHttpHeader)
                .build();
    }

    @Override
    public void start() {
        if (state != VoiceSearchState.STATE_INIT) {
            throw new IllegalStateException("A text search can only be started once");
        }
        // Set before the thread starts, so a second start throws even if the first search has not
        // reached the network yet.
        state = VoiceSearchState.STATE_SEARCHING;
        new Thread("AsyncTextSearch") {
            @Override
            public void run() {
                search();
            }
        }.start();
    }

    private void search() {
        try {
            final TextSearch.Result result = textSearch.search();
            // A null result is reported as an abort, with no search info.
            if (result == null) {
                postAbort();
                return;
            }
            // the top result carries the state the next query continues from
            if (!result.getResponse().getResults().isEmpty()) {
                Search.setSavedConversationState(
                        result.getResponse().getResults().get(0).getAttribute("ConversationState"));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // A result or error is delivered only while the state is still SEARCHING, so
                    // at most one of them reaches the listener and none does after a posted abort
                    // has run.
                    if (state == VoiceSearchState.STATE_SEARCHING) {
                        state = VoiceSearchState.STATE_FINISHED;
                        listener.onResponse(result.getResponse(), result.getSearchInfo());
                    }
                }
            });
        } catch (final TextSearch.TextSearchException e) {
            postError(e, e.getSearchInfo());
        } catch (final RuntimeException e) {
            // e.g. a request that cannot be built, such as a header without a value
            Log.e(LOG_TAG, "text search failed", e);
            // Unlike TextSearchException, a runtime failure carries no search info, so one is
            // built here with the end time and UNKNOWN as the error type.
            postError(e, new VoiceSearchInfo.Builder()
                    .withEndTime(SystemClock.elapsedRealtime())
                    .withError(VoiceSearchInfo.ErrorType.UNKNOWN, e)
                    .build());
        }
    }

    private void postError(final Exception e, final VoiceSearchInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                if (state == VoiceSearchState.STATE_SEARCHING) {
                    state = VoiceSearchState.STATE_ERROR;
                    listener.onError(e, info);
                }
            }
        });
    }

    private void postAbort() {
        post(new Runnable() {
            @Override
            public void run() {
                if (state != VoiceSearchState.STATE_ABORTED) {
                    state = VoiceSearchState.STATE_ABORTED;
                    listener.onAbort(null);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Cancels the request; the listener gets onAbort unless the search has already ended.
     */
    @Override
    public void abort() {
        // After the search has ended, abort does nothing; the state becomes ABORTED only when the
        // posted runnable runs on the main thread.
        if (state == VoiceSearchState.STATE_INIT || state == VoiceSearchState.STATE_SEARCHING) {
            textSearch.abort();
            postAbort();
        }
    }

    @Override
    public VoiceSearchState getState() {
        return state;
    }

    public static class Builder extends BaseSearch.Builder<Builder, AsyncTextSearch, HoundResponseListener> {

        /**
         * Checked against the lowercased scheme in BaseSearch.Builder.preBuildCheck, so an
         * upper-case HTTPS scheme is accepted too.
         */
        private static final List<String> SUPPORTED_SCHEMES = Arrays.asList("http", "https");

        public String query;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        @Override
        protected void preBuildCheck() {
            super.preBuildCheck();
            // The base check runs first, so a missing request info or client id is reported before
            // a missing query.
            if (query == null) {
                throw new IllegalArgumentException("query must not be null");
            }
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        protected AsyncTextSearch buildWithThis() {
            return new AsyncTextSearch(this);
        }

        /**
         * Read when the search is built, so Search.setEndpointBase applies to later searches.
         */
        @Override
        protected URI getDefaultEndpoint() {
            return URI.create(Search.getEndpointBase() + "/v1/text");
        }

        @Override
        protected List<String> getSupportedSchemes() {
            return SUPPORTED_SCHEMES;
        }
    }
}
