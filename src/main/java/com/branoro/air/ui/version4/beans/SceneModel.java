/*
 * Holds one scene's id, name and device list for list display. It is Serializable, so each
 * DeviceModel in deviceList is too. Both diff methods return null.
 */
package com.branoro.air.ui.version4.beans;

import android.os.Bundle;

import com.branoro.air.ui.component.adapter.IBaseDiffData;

import java.io.Serializable;
import java.util.List;

public class SceneModel implements Serializable, IBaseDiffData {

    public String scenarioId;

    public String scenarioName;

    public boolean isAdd = false;

    public SceneModel(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public SceneModel() {
    }

    public List<DeviceModel> deviceList;

    @Override
    public String getItemSameId() {
        return null;
    }

    @Override
    public Bundle getChangePayload(IBaseDiffData newItem) {
        return null;
    }
}
