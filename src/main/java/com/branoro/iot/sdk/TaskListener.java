package com.branoro.iot.sdk;

import android.os.Bundle;

/**
 * Sdk async task listener
 */
public abstract class TaskListener<T> {

    /**
     * Receives the parsed response when the request succeeds.
     */
    public abstract void onSuccess(HttpResponse2<T> response);

    /**
     * Receives the response when the request fails.
     */
    public abstract void onError(HttpResponse2<T> response);

    /**
     * Optional hook with an empty default, so subclasses override it only when they need the
     * extras.
     */
    public void onExtras(Bundle extras) {
    }

}
