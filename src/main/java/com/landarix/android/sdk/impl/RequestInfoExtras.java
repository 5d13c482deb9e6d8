package com.landarix.android.sdk.impl;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.landarix.android.sdk.Search;

/**
 * Adds what the SDK itself contributes to every request info: the saved conversation state, so
 * the server can continue the conversation.
 */
public class RequestInfoExtras {

    /**
     * A ConversationState already in the request info is kept. Nothing is added when saving is off
     * or no state is saved.
     */
    public static void append(ObjectNode requestInfo) {
        if (Search.isSaveConversationStateEnabled() && Search.getSavedConversationState() != null
                && !requestInfo.has("ConversationState")) {
            requestInfo.set("ConversationState", Search.getSavedConversationState());
        }
    }
}
