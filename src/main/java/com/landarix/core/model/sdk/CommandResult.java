package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.landarix.java.sanity.MustExist;
import com.landarix.java.sanity.SanityCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * One interpreted command of a response. Properties without a field of their own are kept and
 * can be read with getAttribute.
 */
@SanityCheck
public class CommandResult {

    @MustExist
    @JsonProperty("CommandKind")
    String commandKind;

    @JsonProperty("SpokenResponse")
    String spokenResponse;

    @JsonProperty("WrittenResponse")
    String writtenResponse;

    /**
     * Ignored by JSON binding; set only through setSubCommandKind.
     */
    @JsonIgnore
    String subCommandKind;

    /**
     * Holds every JSON property with no field of its own; a repeated name keeps the last value.
     */
    @JsonIgnore
    private final Map<String, JsonNode> attributes = new HashMap<>();

    public String getCommandKind() {
        return commandKind;
    }

    public String getSpokenResponse() {
        return spokenResponse;
    }

    public String getWrittenResponse() {
        return writtenResponse;
    }

    public void setSubCommandKind(String subCommandKind) {
        this.subCommandKind = subCommandKind;
    }

    /**
     * Returns the named property of the JSON result, or null when it was absent.
     */
    public JsonNode getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Jackson calls this for each unknown property, so unknown properties do not fail parsing.
     */
    @JsonAnySetter
    void setAttribute(String name, JsonNode value) {
        attributes.put(name, value);
    }
}
