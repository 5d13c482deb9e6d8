/*
 * Wraps an Android Context in a public field with a getter and setter;
 * DeviceConfigManager.startConfig takes it as its parameter object.
 */
package com.branoro.iot.sdk;

import android.content.Context;

import java.io.Serializable;

public class ContextHolder implements Serializable{
    public Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
