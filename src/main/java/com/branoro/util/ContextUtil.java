/*
 * Returns the application Context, caching it in a static field after the first successful lookup.
 * The lookup reaches the platform's hidden ActivityThread by reflection: getActivityThread invokes
 * its static currentActivityThread, and getApplicationContext then invokes getApplication on that
 * object.
 */
package com.branoro.util;

import android.content.Context;

import java.lang.reflect.Method;

public class ContextUtil {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        if (applicationContext != null) {
            return applicationContext;
        }
        Object activityThread = getActivityThread();
        try {
            if (activityThread != null) {
                Method method = activityThread.getClass().getDeclaredMethod("getApplication");
                method.setAccessible(true);
                // Stays null if reflection fails, so a later call tries again and callers can
                // receive null.
                applicationContext = ((Context) method.invoke(activityThread));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applicationContext;
    }

    private static Object getActivityThread() {
        try {
            Method currentActivityThread = Class.forName("android.app.ActivityThread").getDeclaredMethod("currentActivityThread");

            currentActivityThread.setAccessible(true);
            return currentActivityThread.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
