package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An update replacing the result at an index of an earlier response.
 */
public class HoundUpdate {

    /**
     * Boxed, so an update without an Index property leaves this null rather than 0.
     */
    @JsonProperty("Index")
    public Integer index;

    @JsonProperty("Result")
    public CommandResult result;
}
