package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Only the result metadata of a response: whether each result is final or will be updated.
 */
public class HoundResponseLight {

    /**
     * Null when the response carries no ResultsAreFinal property, since Jackson leaves a missing
     * property unset.
     */
    @JsonProperty("ResultsAreFinal")
    public List<Boolean> resultsAreFinal;
}
