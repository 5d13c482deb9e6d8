package com.branoro.air.ui.tools;

import android.view.View;

/**
 * A click listener that lets through one click per half second: a second tap that comes sooner is dropped.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        // Unlike ClickUtil, only accepted clicks move the time. The state is per listener
        // instance.
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
