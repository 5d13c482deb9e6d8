package com.branoro.air.ui.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main thread.
 */
public class RxSchedulerHelper {

    /**
     * Threads are created as needed and reused when idle, with no upper bound.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnIOThread(Runnable runnable) {
        IO.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    /**
     * The delay is in milliseconds, counted on the main looper.
     */
    public static void runOnUIThreadDelay(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
