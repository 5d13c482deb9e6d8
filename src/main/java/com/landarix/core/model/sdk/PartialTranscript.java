package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

/**
 * Live transcript of the audio heard so far. The transcript must exist: a chunk without it (such
 * as the final response) fails the sanity check, which is how the two are told apart.
 */
@SanityCheck
public class PartialTranscript {

    /**
     * Jackson alone accepts a chunk without this property; only a SanityChecker run afterwards
     * rejects it, so parsing must be followed by that check.
     */
    @MustExist
    @JsonProperty("PartialTranscript")
    String partialTranscript;

    /** Milliseconds of audio the transcript covers. */
    @JsonProperty("DurationMS")
    long duration;

    public String getPartialTranscript() {
        return partialTranscript;
    }

    public long getDuration() {
        return duration;
    }
}
