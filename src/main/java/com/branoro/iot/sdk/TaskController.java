package com.branoro.iot.sdk;

import android.os.AsyncTask;

/**
 * Controller used to manage the lifecycle and task status of a {@link android.os.AsyncTask}.
 */
public final class TaskController<Progress, Result> {
    /**
     * cancelled is set once, by finish or markCancelled, and never reset. This guarantees the
     * listener gets at most one of onResult, onError or onCancel.
     */
    public volatile AsyncTask<Object, Progress, AsyncResult<Result>> task;
    public volatile TaskCallback<Progress, Result> listener;
    public volatile boolean cancelled = false;

    /**
     * Set a task callback listener.
     *
     * @param listener task callback listener.
     */
    public final void setListener(TaskCallback<Progress, Result> listener) {
        // Ignored when no task has been set yet, because isStopped is true for a null task. So
        // setTask must come before setListener.
        if (!cancelled) {
            if (!isStopped()) {
                this.listener = listener;
            }
        }
    }

    public final void setTask(AsyncTask<Object, Progress, AsyncResult<Result>> task) {
        this.task = task;
    }

    /**
     * Cancel current task if possible.
     */
    public final void cancelTask() {
        // Only cancels the AsyncTask and does not notify the listener or set cancelled. Call
        // markCancelled to report the cancellation.
        if (task != null) {
            if (!task.isCancelled() && !cancelled) {
                task.cancel(true);
            }
        }
    }

    /**
     * Publish progress information.
     *
     * @param progress progress information.
     */
    public final void publishProgress(Progress progress) {
        if (!cancelled) {
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Finish current task with given result.
     *
     * @param result task result.
     */
    public final void finish(AsyncResult<Result> result) {
        // Ignored after the first finish or markCancelled, and when the task is missing or
        // cancelled. The listener is dropped afterwards so it cannot be called again.
        if (!cancelled && task != null && !task.isCancelled()) {
            cancelled = true;
            if (listener != null) {
                if (result.getCode() == 0) {
                    listener.onResult(result.getData());
                } else {
                    listener.onError(result.getCode(), result.getMessage(), result.getExtras());
                }
                listener = null;
            }
        }
    }

    /**
     * Finish current task with cancel flag.
     */
    public final void markCancelled() {
        if (!cancelled) {
            cancelled = true;
            if (listener != null) {
                listener.onCancel();
                listener = null;
            }
        }
    }


    /**
     * Whether this task is stopped or not.
     *
     * @return stopped if true, otherwise false.
     */
    public final boolean isStopped() {
        return task == null || task.isCancelled();
    }

}
