package com.branoro.air.ui.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.branoro.util.L;

import java.util.List;

/**
 * Facts about the app package, and the mobile-data switch used while a device's own Wi-Fi is joined.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** The package name, or "" while there is no context yet (services read it in static initialisers). */
    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // "" when the package manager does not know this package.
            return "";
        }
    }

    /**
     * Turns mobile data off, so that while the phone is joined to a device's own Wi-Fi (which has no internet) the
     * requests are not sent over mobile data. Where the platform refuses (no MODIFY_PHONE_STATE), data stays as it is.
     */
    public static void setDataConnectionState(Context context) {
        // The platform's refusal is a SecurityException, a RuntimeException, so it ends in the
        // catch and is only logged.
        try {
            ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
        } catch (RuntimeException e) {
            L.i(TAG, "mobile data left as it is: " + e);
        }
    }

    /**
     * 0: no task of packageName is running; 1: its task is the one in front; 2: it runs behind another task.
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks. Since Android 5.0 the platform returns only the
        // caller's own tasks here.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (int i = 0; i < tasks.size(); i++) {
            ActivityManager.RunningTaskInfo task = tasks.get(i);
            if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())) {
                // The list is most recent first, so index 0 is the task in front.
                return i == 0 ? 1 : 2;
            }
        }
        return 0;
    }
}
