/*
 * Base for background tasks run as Callables that return an AsyncResult. Subclasses implement
 * call(), may override the empty onPreExecute hook, and build success results with successResult.
 */
package com.branoro.iot.sdk;

import android.os.Bundle;

import java.util.concurrent.Callable;

public abstract class SdkTask<Progress, Result> implements Callable<AsyncResult<Result>> {

    public interface ProgressListener<Progress> {
        void onProgress(Progress progress);
    }

    /**
     * Volatile so that a listener set on one thread is seen by the thread running call().
     */
    public volatile ProgressListener<Progress> listener;

    public abstract AsyncResult<Result> call();

    public void onPreExecute() {

    }

    /**
     * Code 0 with the message "Task Success" marks success.
     */
    public final AsyncResult<Result> successResult(Result data, Bundle extras) {
        AsyncResult<Result> asyncResult = new AsyncResult<Result>();
        asyncResult.setCode(0);
        asyncResult.setMessage("Task Success");
        asyncResult.setData(data);
        asyncResult.setExtras(extras);
        return asyncResult;
    }
}
