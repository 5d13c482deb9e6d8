package com.branoro.air.ui.message;

/**
 * EventBus event: whether the user has unread messages.
 */
public class MessageUnreadEvent {

    /**
     * Fixed per event; a change of state needs a new event.
     */
    private final boolean unread;

    public MessageUnreadEvent(boolean unread) {
        this.unread = unread;
    }

    public boolean isUnread() {
        return unread;
    }
}
