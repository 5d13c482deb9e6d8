package com.landarix.core.model.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Only the index of an update and whether that result is now final.
 */
public class HoundUpdateLight {

    /**
     * Primitive: a missing Index reads as 0 and a missing IsFinal as false.
     */
    @JsonProperty("Index")
    public int index;

    @JsonProperty("IsFinal")
    public boolean isFinal;
}
