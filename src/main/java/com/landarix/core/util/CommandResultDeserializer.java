/*
 * Deserializes a CommandResult in two steps: the wrapped mapper binds the JSON, then the
 * sub-command kind is filled in from an attribute named after the command kind with "Kind"
 * appended.
 */
package com.landarix.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.landarix.core.model.sdk.CommandResult;

import java.io.IOException;

public class CommandResultDeserializer extends JsonDeserializer<CommandResult> {
    private static final String KIND_SUFFIX = "Kind";
    /**
     * This mapper must not route CommandResult back through this deserializer, or readValue would
     * call deserialize again without end.
     */
    private final ObjectMapper mapper;

    public CommandResultDeserializer(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public CommandResult deserialize(JsonParser jp, DeserializationContext ctx)
            throws IOException, JsonProcessingException {
        try {
            CommandResult result = mapper.readValue(jp, CommandResult.class);
            result.setSubCommandKind(getSubCommandKind(result.getCommandKind(), result));

            return result;

        } catch (IllegalArgumentException e) {
            // Binding errors raised as IllegalArgumentException are rethrown as IOException, which
            // the deserialize signature allows Jackson callers to handle.
            throw new IOException(e);
        }
    }

    /**
     * For commandKind "Timer" this looks up the attribute "TimerKind". A missing attribute gives
     * null, and a node with no scalar text also gives null through asText's default argument.
     */
    private String getSubCommandKind(String commandKind, CommandResult result) {
        JsonNode subCommandKindNode = result.getAttribute(commandKind + KIND_SUFFIX);
        if (subCommandKindNode != null) {
            return subCommandKindNode.asText(null);
        }

        return null;
    }

    private String getSubCommandKind(String commandKind, JsonNode rootJsonNode) {
        JsonNode subCommandKindNode = rootJsonNode.get(commandKind + KIND_SUFFIX);
        if (subCommandKindNode != null) {
            return subCommandKindNode.asText(null);
        }

        return null;
    }
}
