/*
 * Runs SdkTask instances on a shared thread pool by wrapping each one in an AsyncTask and
 * returning a TaskController that receives its progress, result and cancellation. The task body
 * runs on a pool thread in doInBackground, while the progress, post-execute and cancel hooks run
 * on the main thread, as AsyncTask does, and forward to the controller.
 */
package com.branoro.iot.sdk;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务执行器
 */
public final class AsyncTaskRunner {

    public final Executor executor;

    public AsyncTaskRunner() {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread task = new Thread(r, "AsyncTaskThread");
                task.setDaemon(true);
                return task;
            }
        };
        // Cached pool: threads are created on demand and reused for later tasks, and because they
        // are daemon threads they do not keep the process alive on their own.
        executor = Executors.newCachedThreadPool(threadFactory);
    }

    /**
     * 执行异步任务
     *
     * @param sdkTask   任务
     * @param listener  任务回调
     * @param <Progress> 过程类型
     * @param <Result>   结果类型
     * @return {@link TaskController}
     */
    public <Progress, Result> TaskController<Progress, Result> execute(final SdkTask<Progress, Result> sdkTask,
                                                                TaskCallback<Progress, Result> listener) {
        final TaskController<Progress, Result> controller = new TaskController<>();
        AsyncTask<Object, Progress, AsyncResult<Result>> task = new AsyncTask<Object, Progress, AsyncResult<Result>>() {

            @Override
            public void onPreExecute() {
                sdkTask.onPreExecute();
            }

            @Override
            public void onCancelled() {
                // Cancellation marks the controller cancelled.
                controller.markCancelled();
            }

            @Override
            public void onPostExecute(AsyncResult<Result> result) {
                if (result != null) {
                    controller.finish(result);
                }
            }

            @Override
            public final void onProgressUpdate(Progress... values) {
                // Only the first value of each publish reaches the controller; doInBackground here
                // always publishes exactly one value per call.
                if (values != null && values.length > 0) {
                    controller.publishProgress(values[0]);
                }
            }

            @Override
            public AsyncResult<Result> doInBackground(Object... params) {
                try {
                    // The listener is installed before call() so that progress reported by the
                    // task is routed through publishProgress and arrives on the main thread.
                    sdkTask.listener = new SdkTask.ProgressListener<Progress>() {
                        @Override
                        public void onProgress(Progress progress) {
                            publishProgress(progress);
                        }
                    };
                    return sdkTask.call();
                } catch (Exception e) {
                    // An exception becomes a result with code -1 and the exception message; after
                    // cancellation it falls through to null instead, which onPostExecute ignores.
                    if (!isCancelled()) {
                        AsyncResult<Result> result = new AsyncResult<>();
                        result.setCode(-1);
                        result.setMessage(e.getMessage());
                        return result;
                    }
                }
                return null;
            }
        };
        // The controller gets the task and the listener before execution starts, so no callback
        // can arrive before they are set.
        controller.setTask(task);
        controller.setListener(listener);
        task.executeOnExecutor(executor);
        return controller;
    }
}
