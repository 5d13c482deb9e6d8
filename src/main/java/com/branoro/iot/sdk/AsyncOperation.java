/*
 * Wraps one AsyncTask that yields a LanResponse and hands its outcome over either by blocking in
 * getResult or by pushing it to a LanResponseCallback through dispatchResult and dispatchProgress.
 * The volatile finished flag is shared by all of these paths. Whichever of getResult,
 * dispatchResult or cancel sets it first stops every later dispatch, so a callback gets a result
 * at most once.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;
import android.os.Bundle;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * 异步操作结果封装
 *
 * @param <Result> 结果类型
 */
public class AsyncOperation<Result> {

    public volatile boolean finished;
    public LanResponseCallback<Result> callback;
    public AsyncTask<Void, Bundle, LanResponse<Result>> task;

    public final void setTask(AsyncTask<Void, Bundle, LanResponse<Result>> task) {
        this.task = task;
    }

    /**
     * 同步获取运行结果，
     * 注意：该方法会等待阻塞UI线程，不建议在主线程调用
     *
     * @return {@link LanResponse}
     */
    public LanResponse<Result> getResult() {
        LanResponse<Result> result;
        try {
            // Blocks until the task completes; because finished is then set, a later
            // dispatchResult delivers nothing to the callback.
            result = task.get();
            finished = true;
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            e.printStackTrace();
            // A failed, interrupted or cancelled wait is reported as code -100 with the exception message,
            // not thrown.
            result = new LanResponse<>(-100, e.getMessage(), null);
            finished = true;
        }
        return result;
    }

    public final void setCallback(LanResponseCallback<Result> callback) {
        this.callback = callback;
    }

    public final void dispatchResult(LanResponse<Result> response) {
        // Drops the response when no task was set, the task was cancelled, or the response is
        // null; finished is set before calling out, so a second dispatch cannot deliver again.
        if (!finished && task != null && !task.isCancelled() && response != null) {
            finished = true;
            if (callback != null) {
                if (response.isSuccess()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response.getCode(), response.getMessage(), null);
                }
            }
        }
    }

    public final void dispatchProgress(Bundle args) {
        if (!finished && callback != null) {
            callback.onExtras(args);
        }
    }

    public final void cancel() {
        if (!finished) {
            finished = true;
        }
    }
}
