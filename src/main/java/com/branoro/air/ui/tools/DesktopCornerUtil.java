/*
 * init() stores the package, launcher class and application context. setBadgeNumber() sends them
 * with the count in the badge broadcast. Before init() runs, setting a badge does nothing.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, published with the launcher badge broadcast.
 */
public class DesktopCornerUtil {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private static Context context;
    private static String packageName;
    private static String launcherClassName;

    public static void init(String packageName, String launcherClassName, Context context) {
        DesktopCornerUtil.packageName = packageName;
        DesktopCornerUtil.launcherClassName = launcherClassName;
        // The application context is kept so the static field does not hold on to an activity.
        DesktopCornerUtil.context = context.getApplicationContext();
    }

    public static void setBadgeNumber(int count) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }
}
