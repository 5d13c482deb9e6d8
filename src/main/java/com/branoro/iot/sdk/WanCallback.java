package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * Callback of a cloud call run by WanResult.
 */
public abstract class WanCallback<T> {

    public abstract void onSuccess(HttpResponse2<T> response);

    public abstract void onFailure(HttpResponse2<T> response);

    /**
     * Progress of the call; empty by default.
     */
    public void onProgressUpdate(Bundle progress) {
    }
}
