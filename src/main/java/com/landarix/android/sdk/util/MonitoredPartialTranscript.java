package com.landarix.android.sdk.util;

import com.landarix.core.model.sdk.PartialTranscript;

/**
 * Immutable pairing of a partial transcript with a latency in milliseconds; both fields are set
 * once in the constructor and are only read afterwards.
 */
public class MonitoredPartialTranscript {

    private final PartialTranscript partialTranscript;
    private final long latencyMs;

    public MonitoredPartialTranscript(PartialTranscript partialTranscript, long latencyMs) {
        this.partialTranscript = partialTranscript;
        this.latencyMs = latencyMs;
    }

    public PartialTranscript getPartialTranscript() {
        return partialTranscript;
    }

    public long getLatencyMs() {
        return latencyMs;
    }
}
