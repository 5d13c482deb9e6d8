/*
 * One fixed guide page for a diff-based adapter. The drawable resource id, as a string, is its
 * identity, so pages showing the same picture count as one item.
 */
package com.branoro.air.ui.guide;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

/**
 * One page of the first-start guide: its picture.
 */
public class GuideBean implements IBaseDiffData {

    private final int drawableRes;

    public GuideBean(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    @Override
    public String getItemSameId() {
        return String.valueOf(drawableRes);
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData old) {
        return null;
    }
}
