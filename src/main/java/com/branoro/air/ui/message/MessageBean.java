/*
 * One message of the paged message list. Its fields have only getters, so they are filled when the
 * cloud's answer is parsed. The id serves as the item's identity for the list's diff, and no
 * change payload is given.
 */
package com.branoro.air.ui.message;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

/**
 * One message of the cloud's "/message/list".
 */
public class MessageBean implements IBaseDiffData {

    private String id;
    private String title;
    private String content;
    private int typeId;
    private int status;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** 2 = a new app version is out. */
    public int getTypeId() {
        return typeId;
    }

    /** 0 = unread. */
    public int getStatus() {
        return status;
    }

    /** Milliseconds since the epoch. */
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getItemSameId() {
        // Two beans with the same id count as the same item, even if their title or status differ.
        return id;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData old) {
        return null;
    }
}
