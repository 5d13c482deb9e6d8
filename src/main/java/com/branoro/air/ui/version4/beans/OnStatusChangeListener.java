/*
 * Callback with one method that receives a DeviceBean carrying device status.
 */
package com.branoro.air.ui.version4.beans;

import com.branoro.bean.base.DeviceBean;

public interface OnStatusChangeListener {
    void onStatusChange(DeviceBean deviceStatus);
}
