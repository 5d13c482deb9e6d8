package com.branoro.air.ui.tools;

import android.util.SparseArray;

/**
 * Tells a second click (or toast) that comes too soon after the last one with the same key.
 */
public class ClickUtil {

    private static final long MIN_INTERVAL_MS = 500;
    private static final int DEFAULT_KEY = 0;

    private static final SparseArray<Long> lastClickTimes = new SparseArray<>();

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick(DEFAULT_KEY);
    }

    /**
     * Synchronized because SparseArray is not thread-safe. The time is stored even for a rejected
     * click, so taps every 400 ms keep being rejected.
     */
    public static synchronized boolean isFastDoubleClick(int key) {
        long now = System.currentTimeMillis();
        Long last = lastClickTimes.get(key);
        lastClickTimes.put(key, now);
        // The first call for a key is never a double click.
        return last != null && now - last < MIN_INTERVAL_MS;
    }
}
