/*
 * Lazily created daemon thread pools shared across the SDK. The cached pool grows as tasks arrive
 * and runs socket readers and key sends. The single-thread pool runs its tasks one at a time in
 * submission order.
 */
package com.branoro.iot.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {

    public static       ExecutorService singleExecutor;
    public static       ExecutorService cachedExecutor;

    static {
        // result is not used
        Runtime.getRuntime().availableProcessors();
    }

    public static ExecutorService getCachedExecutor() {
        // Checked again under the class lock, so racing first callers create only one pool.
        if (cachedExecutor == null) {
            synchronized (ThreadPools.class) {
                if (cachedExecutor == null) {
                    cachedExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "SLK_Cache_ThreadPool");
                            // Daemon threads do not keep the JVM running once all non-daemon
                            // threads have ended.
                            t.setDaemon(true);
                            return t;
                        }
                    });
                }
            }
        }
        return cachedExecutor;
    }

    public static ExecutorService getSingleExecutor() {
        if (singleExecutor == null) {
            synchronized (ThreadPools.class) {
                if (singleExecutor == null) {
                    singleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "SLK_ThreadPool");
                            t.setDaemon(true);
                            return t;
                        }
                    });
                }
            }
        }
        return singleExecutor;
    }

    public static ExecutorService getExecutor() {
        // Returns the same pool as getCachedExecutor, so tasks from both getters share its
        // threads.
        return getCachedExecutor();
    }
}
