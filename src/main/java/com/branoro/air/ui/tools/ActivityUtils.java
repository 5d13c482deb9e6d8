package com.branoro.air.ui.tools;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Screens of a multi-step flow, kept by name so a later step can close an earlier one.
 */
public class ActivityUtils {

    private static final ActivityUtils INSTANCE = new ActivityUtils();

    /**
     * A second add under the same name replaces the first, and that first screen can then no
     * longer be closed through delActivity.
     */
    private final Map<String, Activity> activities = new HashMap<>();

    public static ActivityUtils getInstance() {
        return INSTANCE;
    }

    public void addActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    /** Finishes the screen kept under name, if any, and forgets it. */
    public void delActivity(String name) {
        Activity activity = activities.remove(name);
        // A screen that is already finishing is only forgotten, not finished again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
