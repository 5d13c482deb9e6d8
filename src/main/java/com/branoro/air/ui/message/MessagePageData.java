package com.branoro.air.ui.message;

import com.branoro.air.ui.component.page.bean.PageData;

/**
 * One page of the cloud's "/message/list", with the count of unread messages.
 */
public class MessagePageData<T> extends PageData<T> {

    /**
     * Sent with the page; nothing here checks it against the listed messages' statuses.
     */
    private int unread;

    public int getUnread() {
        return unread;
    }
}
