/*
 * Wraps one AsyncTask that yields an ApiResponse and hands its outcome to a WanCallback at most
 * once. The volatile finished flag is shared state. Once getResult, deliverResult or onCancelled
 * sets it, later deliverResult and publishProgress calls do nothing. setTask must come before
 * getResult or deliverResult.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutionException;

public class WanResult<T> {
    public AsyncTask<Void, Bundle, ApiResponse<T>> task;
    public WanCallback<T> callback;
    public volatile boolean finished;

    public final void setTask(AsyncTask<Void, Bundle, ApiResponse<T>> task) {
        this.task = task;
    }

    /**
     * Blocks until the task finishes. An InterruptedException or ExecutionException becomes an
     * ApiResponse with code -100 and the exception's message, and finished is set on both paths.
     */
    public ApiResponse<T> getResult() {
        try {
            ApiResponse<T> result = this.task.get();
            this.finished = true;
            return result;
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            ApiResponse<T> failure = new ApiResponse<>(-100, e.getMessage(), null);
            this.finished = true;
            return failure;
        }
    }

    public ApiResponse<T> getResponse() {
        return getResult();
    }

    public final void setCallback(WanCallback<T> callback) {
        this.callback = callback;
    }

    public final void deliverResult(ApiResponse<T> response) {
        // Nothing happens when already finished, no task is set, the task was cancelled or the
        // response is null. finished is set even when no callback is registered.
        if (!this.finished && this.task != null && !this.task.isCancelled() && response != null) {
            this.finished = true;
            if (this.callback != null) {
                if (response.isSuccess()) {
                    this.callback.onSuccess(response);
                } else {
                    this.callback.onFailure(response);
                }
            }
        }

    }

    public final void publishProgress(Bundle progress) {
        if (!this.finished && this.callback != null) {
            Log.i("HttpHelper", "callOnProgressUpdate");
            this.callback.onProgressUpdate(progress);
        }

    }

    public final void onCancelled() {
        if (!this.finished) {
            this.finished = true;
            Log.i("HttpHelper", "callOnCancelled");
        }

    }

}
