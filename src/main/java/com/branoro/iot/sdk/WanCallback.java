package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * Callback of a cloud call run by WanResult.
 */
public abstract class WanCallback<T> {

    /**
     * Both results receive the whole response, so a failure can still read its fields.
     */
    public abstract void onSuccess(ApiResponse<T> response);

    public abstract void onFailure(ApiResponse<T> response);

    /**
     * Progress of the call; empty by default.
     */
    public void onProgressUpdate(Bundle progress) {
    }
}
