package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An update replacing the result at an index of an earlier response.
 */
public class HoundUpdate {

    @JsonProperty("Index")
    Integer index;

    @JsonProperty("Result")
    CommandResult result;

    public Integer getIndex() {
        return index;
    }

    public CommandResult getResult() {
        return result;
    }
}
