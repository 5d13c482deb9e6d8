/*
 * Abstract WanCallback requiring onSuccess and onFailure for ApiResponse results, with an optional
 * Bundle hook that does nothing by default.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * Sdk async task listener
 */
public abstract class TaskListener<T> extends WanCallback<T> {

    @Override
    public abstract void onSuccess(ApiResponse<T> response);

    @Override
    public abstract void onFailure(ApiResponse<T> response);

    public void onExtras(Bundle extras) {
    }

}
