/*
 * One fixed row of the function guide for a diff-based adapter. The name serves as the row's
 * identity, so two rows with the same name count as the same item.
 */
package com.branoro.air.ui.function;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

/**
 * One row of the function guide: icon, name and what the function does.
 */
public class FunctionDesBean implements IBaseDiffData {

    private final int imgRes;
    private final String name;
    private final String description;

    public FunctionDesBean(int imgRes, String name, String description) {
        this.imgRes = imgRes;
        this.name = name;
        this.description = description;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String getItemSameId() {
        return name;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData old) {
        // A null payload means no partial update is offered for a changed row.
        return null;
    }
}
