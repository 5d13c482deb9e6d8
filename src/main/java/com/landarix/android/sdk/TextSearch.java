/*
 * Sends one text query to the server and turns the reply into a HoundResponse. Builder checks the
 * required fields, and the constructor stamps the request info with a timestamp, adds client and
 * language fields and fixes the JSON string once. search() then blocks while it posts that JSON,
 * either as the body or in a header, with auth headers, and wraps the parsed reply and timing data
 * in a Result. abort() may be called from another thread; it shares the volatile aborted flag and
 * the live call with search(), which then returns null instead of a result.
 */
package com.landarix.android.sdk;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.impl.RequestInfoExtras;
import com.landarix.android.sdk.impl.connection.AuthenticationException;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.android.sdk.util.HoundAuthHelper;
import com.landarix.core.HoundMapper;
import com.landarix.core.ParseException;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.model.sdk.HoundResponse;
import com.landarix.core.util.Charsets;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Performs a text search.
 */
@Deprecated
public class TextSearch {

    private static final String LOG_TAG = "TextSearch";
    private static final boolean LOG_DEBUG = false;

    /**
     * Built once when the class loads, so a later Search.setEndpointBase does not change this
     * default; a Builder uses it unless setEndpoint is called.
     */
    private static final URI DEFAULT_ENDPOINT = URI.create(Search.getEndpointBase() + "/v1/text");



    private static final String HEADER_NAME_LENGTH = "Hound-Request-Info-Length";
    /**
     * Holds the full request info JSON when header mode is chosen, and is also sent when debug is
     * set.
     */
    private static final String HEADER_NAME_DEBUG = "Hound-Request-Info";

    private final URI endpoint;
    private final String query;
    private final String userId;
    private final String requestId;
    private final String clientId;
    private final String clientKey;
    private final String inputLanguageEnglishName;
    private final String inputLanguageIetfTag;
    private final boolean sendRequestInfoInHttpHeader;
    private final String requestInfo;
    private final OkHttpClient okHttpClient;
    private final boolean includeDebugHeader;
    /**
     * Milliseconds; only the connect phase of the HTTP client is limited by it.
     */
    private static final int SOCKET_TIMEOUT = 3000;
    private Call call;
    /**
     * Seconds since the epoch, taken when the instance is made; the same value goes into the
     * request info and the auth helper, so both carry one timestamp.
     */
    private long searchTimestampSeconds = (System.currentTimeMillis() / 1000);


    /**
     * Volatile because abort() sets it from another thread while search() is running.
     */
    private volatile boolean aborted;


    private TextSearch(Builder builder) {
        // Writes into the caller's HoundRequestInfo object, so that object keeps this timestamp
        // after construction.
        builder.requestInfo.setTimeStamp(searchTimestampSeconds);

        endpoint = builder.endpoint;
        query= builder.query;
        clientId = builder.clientId;
        clientKey = builder.clientKey;
        userId = builder.requestInfo.getUserId();
        requestId = builder.requestInfo.getRequestId();
        inputLanguageEnglishName = builder.inputLanguageEnglishName;
        inputLanguageIetfTag = builder.inputLanguageIetfTag;
        sendRequestInfoInHttpHeader = builder.sendRequestInfoInHttpHeader;
        includeDebugHeader = builder.debug;
        // The request info is turned into a JSON tree so ClientID and the two language fields can
        // be added; a null language field is left out rather than written as null.
        ObjectNode node = HoundMapper.get().writeValueAsNode(builder.requestInfo);
        node.put("ClientID",clientId);
        if (inputLanguageIetfTag!=null) {
            node.put("InputLanguageIETFTag", inputLanguageIetfTag);
        }
        if (inputLanguageEnglishName!=null) {
            node.put("InputLanguageEnglishName", inputLanguageEnglishName);
        }

        // Called after the fields above and before the string is made, so whatever it adds to the
        // node is part of requestInfo in both modes.
        RequestInfoExtras.append(node);

        // When sending in a header we have to escape any non-ascii characters
        if (sendRequestInfoInHttpHeader) {
            requestInfo = HoundMapper.get().writeValueAsAsciiOnlyString(node);
        } else {
            requestInfo = HoundMapper.get().writeValueAsString(node);
        }
        // Stored through a static setter, so each new instance replaces the value left by the one
        // before.
        VoiceConnectionConfig.setRequestInfoString(requestInfo);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

    }

    /**
     * Blocks until the server replies. Returns null if abort() was called; throws
     * TextSearchException carrying timing and error data for an auth failure, bad JSON, bad input
     * or a network error.
     */
    public Result search() throws TextSearchException {
        final VoiceSearchInfo.Builder builder = new VoiceSearchInfo.Builder();
        builder.withStartTime(SystemClock.elapsedRealtime());
        builder.withRequestInfo(requestInfo);

        try {
            // Reset on each call, so an abort() made before search() starts has no effect on it.
            aborted = false;


            // The query text goes in the URL, encoded by the Uri builder; for example "weather
            // today" becomes query=weather%20today.
            Uri uri = Uri.parse(endpoint.toASCIIString())
                    .buildUpon()
                    .appendQueryParameter("query", query)
                    .build();

            // In header mode the info already travels in a header, so the body is just an empty
            // JSON object.
            RequestBody body;
            if (sendRequestInfoInHttpHeader) {
                body = RequestBody.create(MediaType.parse("application/json"),"{}");
            } else {
                body = RequestBody.create(MediaType.parse("application/json"),requestInfo);
            }

            Request.Builder request = new Request.Builder()
                    .url(uri.toString())
                    .post(body)
                    .addHeader("User-Agent", Search.getUserAgent());

            if (sendRequestInfoInHttpHeader) {
                request.addHeader(HEADER_NAME_DEBUG, requestInfo);
            } else {
                // The length counts UTF-8 bytes, not characters; for example "é" counts as 2.
                request.addHeader(HEADER_NAME_LENGTH, Integer.toString(requestInfo.getBytes(Charsets.UTF_8).length));
            }

            if (inputLanguageIetfTag != null) {
                request.addHeader("Hound-Input-Language-IETF-Tag", inputLanguageIetfTag);
            }
            if (inputLanguageEnglishName != null) {
                request.addHeader("Hound-Input-Language-English-Name", inputLanguageEnglishName);
            }


            // if client id and client key are set, add the authentication headers.
            if (clientId != null && clientKey != null) {
                HoundAuthHelper houndAuthHelper = new HoundAuthHelper();
                houndAuthHelper.setClientId(clientId)
                        .setClientKey(clientKey)
                        .setRequestId(requestId)
                        .setUserId(userId)
                        .setSearchTimestamp(searchTimestampSeconds);

                Map<String, String> headers = houndAuthHelper.generateHeaders();
                for (String key : headers.keySet()) {
                    request.addHeader(key, headers.get(key));
                }
            }
            if (includeDebugHeader) {
                request.addHeader("Hound-Request-Info", requestInfo);
            }

            // Checked before any network work, so an abort during header setup sends nothing.
            if (aborted) {
                return null;
            }


            request.tag(query);


            // Sending the request to the backend
            Log.d("HPERF", uri.getScheme() + " text: connecting ");

            NetworkPerfTestLog.writeToLogFile(uri.getScheme()
                    +  " text: connecting ");

            // time1 and time2 measure only the execute() call, that is, connecting and receiving
            // the response headers.
            long time1 = System.currentTimeMillis();

            // Kept in a field so abort() can cancel it while execute() blocks; cleared once
            // execute returns.
            call = okHttpClient.newCall(request.build());
            Response response = call.execute();
            call = null;

            long time2 = System.currentTimeMillis() ;

            Log.d("HPERF", uri.getScheme() + " text: connected : " + (time2-time1) + " ms");
            NetworkPerfTestLog.writeToLogFile(uri.getScheme()
                    +  " text: connected : " + (time2-time1) + " ms");


            int statusCode = response.code();
            Log.d("HPERF", uri.getScheme() + " text: received response, status code = " + statusCode);
            NetworkPerfTestLog.writeToLogFile(uri.getScheme()
                    +  " text: received response, status code = " + statusCode);

            // 2xx goes on to parsing; 403 becomes an AUTHENTICATION error; any other code, for
            // example 500, throws IOException, which the catch below reports as a NETWORK error
            // unless aborted.
            if (statusCode >= 200 && statusCode < 300) {
                //everything ok
            } else if (statusCode == 403) {
                // authentication error
                builder.withEndTime(SystemClock.elapsedRealtime());
                builder.withError(VoiceSearchInfo.ErrorType.AUTHENTICATION, new AuthenticationException());
                // TextSearchException matches none of the catch clauses below, so it leaves the
                // method as is.
                throw new TextSearchException(builder.build(), "Authentication error");
            } else {
                throw new IOException("Unknown status code: " + statusCode);
            }

            HoundResponse houndResponse;
            Reader reader = response.body().charStream();

            // Read as a tree first so the raw JSON text can be stored in the search info before it
            // is mapped to HoundResponse.
            JsonNode node = HoundMapper.get().getObjectMapper().readTree(reader);
            builder.withContentBody(node.toString());
            houndResponse = HoundMapper.get().read(node, HoundResponse.class);


            builder.withEndTime(SystemClock.elapsedRealtime());


            // An abort that arrives after the reply was read still discards the result.
            if (aborted) {
                return null;
            } else {
                return new Result(houndResponse,builder.build());
            }
        } catch (ParseException e) {
            builder.withEndTime(SystemClock.elapsedRealtime());
            builder.withError(VoiceSearchInfo.ErrorType.PROTOCOL, e);
            throw new TextSearchException(builder.build(), "Error parsing text search JSON", e);
        } catch (IllegalArgumentException e) {
            builder.withEndTime(SystemClock.elapsedRealtime());
            builder.withError(VoiceSearchInfo.ErrorType.PROTOCOL, e);
            throw new TextSearchException(builder.build(), "Error with input data", e);
        } catch (IOException e) {
            // Cancelling the call makes execute() throw IOException; when that came from abort()
            // it is not an error, so null is returned.
            if (!aborted) {
                builder.withEndTime(SystemClock.elapsedRealtime());
                builder.withError(VoiceSearchInfo.ErrorType.NETWORK, e);
                throw new TextSearchException(builder.build(), "Network error with text search", e);
            } else {
                // aborted so suppressing IOException
                return null;
            }
        }
    }

    /**
     * Sets the flag before cancelling so search() sees it when the cancelled call throws; the
     * field is copied into a local so the null check and cancel() use the same reference.
     */
    public void abort() {
        Log.d(LOG_TAG, "abort() called");
        aborted = true;
        Call call = TextSearch.this.call;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Carries the VoiceSearchInfo built up to the failure, with end time and error type, so
     * callers can inspect timing after an error.
     */
    public static class TextSearchException extends Exception {

        private VoiceSearchInfo searchInfo;

        public TextSearchException(VoiceSearchInfo voiceSearchInfo, String detailMessage, Exception e) {
            super(detailMessage, e);
            this.searchInfo = voiceSearchInfo;
        }

        public TextSearchException(VoiceSearchInfo voiceSearchInfo, String detailMessage) {
            super(detailMessage);
            this.searchInfo = voiceSearchInfo;
        }

        public VoiceSearchInfo getSearchInfo() {
            return searchInfo;
        }

    }

    public static class Result {

        private final VoiceSearchInfo searchInfo;
        private final HoundResponse response;

        private Result(HoundResponse response, VoiceSearchInfo voiceSearchInfo) {
            searchInfo = voiceSearchInfo;
            this.response = response;
        }

        public VoiceSearchInfo getSearchInfo() {
            return searchInfo;
        }

        public HoundResponse getResponse() { return response; }

    }

    /**
     * Fields can be set directly or through the setters; build() checks them in order, and the
     * first one missing throws IllegalArgumentException.
     */
    public static class Builder {

        private URI endpoint = DEFAULT_ENDPOINT;
        public HoundRequestInfo requestInfo;
        public String query;
        public String clientId;
        public String clientKey;
        public String inputLanguageIetfTag;
        public String inputLanguageEnglishName;
        public boolean sendRequestInfoInHttpHeader = false;
        private boolean debug = false;

        /**
         * Stores a new URI parsed from the given one's string form, or the given instance if
         * parsing throws.
         */
        public Builder setEndpoint(URI endpoint, boolean inHttpHeaderAscii) {
            String  url = endpoint.toString();

            try {
                this.endpoint  = new URI(url);
            } catch (Exception e) {
                this.endpoint = endpoint;
            }

            return this;
        }

        public String getInputLanguageEnglishName() {
            return inputLanguageEnglishName;
        }

        public Builder setInputLanguageEnglishName(String inputLanguageEnglishName) {
            this.inputLanguageEnglishName = inputLanguageEnglishName;
            return this;
        }

        public String getInputLanguageIetfTag() {
            return inputLanguageIetfTag;
        }

        public Builder setInputLanguageIetfTag(String inputLanguageIetfTag) {
            this.inputLanguageIetfTag = inputLanguageIetfTag;
            return this;
        }

        public Builder setSendRequestInfoInHttpHeader(boolean sendRequestInfoInHttpHeader) {
            this.sendRequestInfoInHttpHeader = sendRequestInfoInHttpHeader;
            return this;
        }

        public Builder setRequestInfo(HoundRequestInfo requestInfo) {
            this.requestInfo = requestInfo;
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }
        public Builder setClientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder setDebug(boolean debugIn) {
            this.debug = debugIn;
            return this;
        }

        public HoundRequestInfo getRequestInfo() {

            return requestInfo;
        }

        public URI getEndpoint() {
            return endpoint;
        }

        public String getQuery() {
            return query;
        }

        public String getClientId() {
            return clientId;
        }



        /**
         * UserId and RequestId must already be set inside requestInfo, since the constructor reads
         * both from it for the auth headers.
         */
        public TextSearch build() {
            if (endpoint == null) {
                throw new IllegalArgumentException("endpoint must not be null");
            }
            if (requestInfo == null) {
                throw new IllegalArgumentException("requestInfo must not be null");
            }
            if (query == null) {
                throw new IllegalArgumentException("query must not be null");
            }
            if (requestInfo.getUserId() == null) {
                throw new IllegalArgumentException("You must set a 'UserId in the request info");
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


            return new TextSearch(this);
        }



    }
}
