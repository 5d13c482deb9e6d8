/*
 * Holds one row of the add-device progress list: the step text, its numeric state, the retry label
 * and the retry click handler, which the step adapter reads when drawing the row.
 */
package com.branoro.air.ui.config;

import android.view.View;

/**
 * 添加设备
 */
public class AddDeviceBean {
    private String deviceAddStep;
    /**
     * 0 waiting, 1 connecting, 2 failed, 3 connected, as the adapter's switch reads it.
     */
    private int deviceAddState;
    private String deviceAddRetry;
    private View.OnClickListener retryListener;

    public String getDeviceAddStep() {
        return deviceAddStep;
    }

    public void setDeviceAddStep(String deviceAddStep) {
        this.deviceAddStep = deviceAddStep;
    }

    public int getDeviceAddState() {
        return deviceAddState;
    }

    public void setDeviceAddState(int deviceAddState) {
        this.deviceAddState = deviceAddState;
    }

    public String getDeviceAddRetry() {
        return deviceAddRetry;
    }

    public void setDeviceAddRetry(String deviceAddRetry) {
        this.deviceAddRetry = deviceAddRetry;
    }

    public View.OnClickListener getRetryListener() {
        return retryListener;
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Leaves out the retry listener and wraps the int state in quotes.
     */
    @Override
    public String toString() {
        return "AddDeviceBean{" +
                "deviceAddStep='" + deviceAddStep + '\'' +
                ", deviceAddState='" + deviceAddState + '\'' +
                ", deviceAddRetry='" + deviceAddRetry + '\'' +
                '}';
    }
}
