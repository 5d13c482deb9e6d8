/*
 * Holds the timing, voice activity detection settings, request info, raw response body, streamed
 * updates, partial-transcript latencies and error of one search. Callers fill a Builder through
 * chained setters and then call build(), which hands the Builder to the private constructor. The
 * Builder's time fields default to -1, and the duration getters derive spans from the start,
 * recording-end and end times. The response body stays a string until getJsonResponse parses it
 * and caches the tree for later calls, including getJsonResultAt.
 */
package com.landarix.android.sdk;

import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.android.sdk.impl.connection.VoiceConnectionConfig;
import com.landarix.core.HoundMapper;
import com.landarix.core.model.sdk.HoundRequestInfo;
import com.landarix.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VoiceSearchInfo {

    /**
     * Raw values from the Builder, -1 when never set; the duration getters subtract them, so all
     * must come from the same clock.
     */
    private final long startTime;
    private final long recordingEndTime;
    private final long endTime;
    /**
     * Stays -1 when withParseDuration was never called.
     */
    private final long parseDuration;

    private final boolean vadEnabled;
    private final VadSource vadSource;

    private final String requestInfo;
    private final String contentBody;

    /**
     * Null, not empty, when nothing was appended; this is the same list object the Builder filled.
     */
    private final List<String> updates;
    private final List<Long> partialTranscriptFullLatencyAmounts;
    private final List<Long> partialTranscriptNetworkLatencyAmounts;

    private final ErrorType errorType;
    private final Exception errorException;

    /**
     * Not final because getJsonResponse fills it from contentBody on first use.
     */
    private JsonNode jsonResponse;

    private VoiceSearchInfo(Builder builder) {
        this.startTime = builder.startTime;
        this.recordingEndTime = builder.recordingEndTime;
        this.endTime = builder.endTime;
        this.parseDuration = builder.parseDuration;
        this.vadEnabled = builder.vadEnabled;
        this.vadSource = builder.vadSource;
        // The request info comes from the Builder, as set through Builder.withRequestInfo; a
        // search that sets none (a voice search) keeps the one its connection published.
        this.requestInfo = builder.requestInfo != null
                ? builder.requestInfo : VoiceConnectionConfig.getRequestInfoString();
        this.contentBody = builder.contentBody;
        this.updates = builder.updates;
        this.partialTranscriptFullLatencyAmounts = builder.partialTranscriptFullLatencyAmounts;
        this.partialTranscriptNetworkLatencyAmounts = builder.partialTranscriptNetworkLatencyAmounts;
        this.errorType = builder.errorType;
        this.errorException = builder.errorException;
    }

    /**
     * Parses contentBody only while the cache is still null, and returns the stored tree on every
     * later call.
     */
    public JsonNode getJsonResponse() {
        if (jsonResponse == null) {
            jsonResponse = Utils.readRawHoundResponse(contentBody);
        }
        return jsonResponse;
    }
    /**
     * Looks up the indexed result in the parsed response, parsing it first if no earlier call has.
     */
    public JsonNode getJsonResultAt(int index) {
        return Utils.getResultAt(index, getJsonResponse());
    }


    /**
     * Subtracts startTime from endTime with no check for the -1 default; start 1000 and end 5500
     * give 4500.
     */
    public long getTotalDuration() {
        return endTime - startTime;
    }

    /**
     * Returns -1 while recordingEndTime still holds its -1 default; otherwise start 1000 and
     * recording end 4000 give 3000.
     */
    public long getRecordingDuration() {
        return recordingEndTime >= 0L ? recordingEndTime - startTime : -1;
    }

    /**
     * Span from the end of recording to the end of the search, -1 when the recording end is unset;
     * recording end 4000 and end 5500 give 1500.
     */
    public long getReceivingDuration() {
        return recordingEndTime >= 0L ? endTime - recordingEndTime : -1;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getRecordingEndTime() {
        return recordingEndTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getParseDuration() {
        return parseDuration;
    }

    public boolean isVadEnabled() {
        return vadEnabled;
    }

    public VadSource getVadSource() {
        return vadSource;
    }

    public String getRequestInfo() {
        return requestInfo;
    }

    public String getContentBody() {
        return contentBody;
    }

    /**
     * Returns null when appendUpdate was never called on the Builder.
     */
    public List<String> getUpdates() {
        return updates;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Exception getErrorException() {
        return errorException;
    }

    /** Partial transcript latency data **/
    public List<Long> getPartialTranscriptFullLatencyAmounts() {
        return partialTranscriptFullLatencyAmounts;
    }
    public List<Long> getPartialTranscriptNetworkLatencyAmounts() {
        return partialTranscriptNetworkLatencyAmounts;
    }

    /**
     * Each setter returns this for chaining, and the fields are volatile, so values written on one
     * thread are seen by another thread that later calls build().
     */
    public static class Builder {
        private volatile long startTime = -1L;
        private volatile long recordingEndTime = -1L;
        private volatile long endTime = -1L;

        private volatile long parseDuration = -1L;

        private volatile boolean vadEnabled;
        private volatile VadSource vadSource;

        private volatile String requestInfo;
        private volatile String audioFilePath;
        private volatile String contentBody;
        private volatile List<String> updates;
        private volatile List<Long> partialTranscriptFullLatencyAmounts;
        private volatile List<Long> partialTranscriptNetworkLatencyAmounts;

        private volatile ErrorType errorType;
        private volatile Exception errorException;

        public Builder withStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder withRecordingEndTime(long recordingEndTime) {
            this.recordingEndTime = recordingEndTime;
            return this;
        }

        public Builder withEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setVadEnabled(boolean vadEnabled) {
            this.vadEnabled = vadEnabled;
            return this;
        }

        public Builder setVadSource(VadSource vadSource) {
            this.vadSource = vadSource;
            return this;
        }

        public Builder withRequestInfo(String requestInfoJson) {
            this.requestInfo = requestInfoJson;
            return this;
        }

        /**
         * Serializes the request info object to a JSON string through the shared mapper, so both
         * overloads store a string.
         */
        public Builder withRequestInfo(HoundRequestInfo hri) {
            this.requestInfo = HoundMapper.get().writeValueAsString(hri);
            return this;
        }

        public Builder withContentBody(String content) {
            this.contentBody = content;
            return this;
        }

        /**
         * errorType stays null on the built object unless this is called with a non-null type.
         */
        public Builder withError(ErrorType errorType, Exception exception) {
            this.errorType = errorType;
            this.errorException = exception;
            return this;
        }

        public Builder withParseDuration(long parseDuration) {
            this.parseDuration = parseDuration;
            return this;
        }

        /** Partial transcript latency methods **/
        public Builder setPartialTranscriptFullLatencyAmounts(List<Long> latencyAmounts) {
            this.partialTranscriptFullLatencyAmounts = latencyAmounts;
            return this;
        }
        public Builder setPartialTranscriptNetworkLatencyAmounts(List<Long> latencies) {
            this.partialTranscriptNetworkLatencyAmounts = latencies;
            return this;
        }

        /**
         * Creates the list on the first append, so nothing appended means a null list; appends
         * made even after build() land in the list the built object holds.
         */
        public Builder appendUpdate(String update) {
            if (updates == null) {
                updates = new ArrayList<String>();
            }
            updates.add(update);
            return this;
        }

        /**
         * Can be called more than once; each result shares the Builder's list objects.
         */
        public VoiceSearchInfo build() {
            return new VoiceSearchInfo(this);
        }
    }

    public static enum ErrorType {
        NETWORK, PROTOCOL, TIMEOUT, AUDIO_FAILURE_ON_START, AUDIO, AUTHENTICATION, UNKNOWN
    }

    public static enum VadSource {
        MANUAL, LOCAL, SERVER, TIMEOUT
    }
}
