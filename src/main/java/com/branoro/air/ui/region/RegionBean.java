package com.branoro.air.ui.region;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

/**
 * A region of the region list, as the cloud pages it: its name and code.
 */
public class RegionBean implements IBaseDiffData {
    private String name;
    private String regionCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    @Override
    public String getItemSameId() {
        // The region code, not the name, is the diff identity, so a renamed region stays the same
        // item.
        return regionCode;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData old) {
        return null;
    }
}
