package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.Executor;

/**
 * A cloud call run as an AsyncTask: call() runs on the executor, the callback gets the result on
 * the main thread, and getResult() blocks for it.
 */
public abstract class HttpTaskHelper<T> extends WanResult<T> {
    public Executor executor = ThreadPools.getCachedExecutor();

    /**
     * Makes the call; runs off the main thread.
     */
    public abstract ApiResponse<T> call();

    public HttpTaskHelper<T> execute(WanCallback<T> callback) {
        // The callback is stored before the task starts, so even a very fast result finds it.
        setCallback(callback);
        AsyncTask<Void, Bundle, ApiResponse<T>> task = new AsyncTask<Void, Bundle, ApiResponse<T>>() {
            @Override
            protected ApiResponse<T> doInBackground(Void... voids) {
                return call();
            }

            @Override
            protected void onProgressUpdate(Bundle... values) {
                // Only the first Bundle of each progress batch is forwarded.
                HttpTaskHelper.this.publishProgress(values[0]);
            }

            @Override
            protected void onPostExecute(ApiResponse<T> response) {
                deliverResult(response);
            }

            @Override
            protected void onCancelled() {
                HttpTaskHelper.this.onCancelled();
            }
        };
        // The task is recorded before it starts, so it can already be reached by the time it
        // finishes or is cancelled.
        setTask(task);
        // executeOnExecutor, not execute, so requests run on the given executor instead of
        // AsyncTask's single serial queue.
        task.executeOnExecutor(executor);
        return this;
    }
}
