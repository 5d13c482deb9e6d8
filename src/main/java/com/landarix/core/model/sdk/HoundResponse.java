package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Final reply of a search: its status ("OK" or an error), the interpreted results and the
 * transcriptions the server chose between.
 */
@SanityCheck
public class HoundResponse {

    @MustExist
    @JsonProperty("Status")
    String status;

    @JsonProperty("ErrorMessage")
    String errorMessage;

    /**
     * The first result carries the ConversationState that the next search sends back.
     */
    @JsonProperty("AllResults")
    List<CommandResult> results;

    @JsonProperty("Disambiguation")
    Disambiguation disambiguation;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Never null; a reply without results gives an empty list.
     */
    public List<CommandResult> getResults() {
        // Created lazily and stored, so changes a caller makes to the list remain on the next
        // call.
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    /**
     * Never null; a reply without disambiguation gives one without choices.
     */
    public Disambiguation getDisambiguation() {
        if (disambiguation == null) {
            disambiguation = new Disambiguation();
        }
        return disambiguation;
    }

    public static class Disambiguation {

        @JsonProperty("ChoiceData")
        List<ChoiceData> choiceData;

        public List<ChoiceData> getChoiceData() {
            // Same lazy default as getResults(): never null.
            if (choiceData == null) {
                choiceData = new ArrayList<>();
            }
            return choiceData;
        }
    }

    /**
     * One transcription the server considered.
     */
    public static class ChoiceData {

        @JsonProperty("Transcription")
        String transcription;

        public String getTranscription() {
            return transcription;
        }
    }
}
