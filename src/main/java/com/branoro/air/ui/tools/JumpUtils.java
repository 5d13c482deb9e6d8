package com.branoro.air.ui.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.LoginActivity;
import com.branoro.air.ui.activity.gdpr.GdprActivity;
import com.branoro.air.ui.activity.gdpr.GdprWebActivity;
import com.branoro.air.ui.version4.activity.atw.ATWActivity;

/**
 * Where the app sends the user from several screens: sign in, the privacy page, the browser, other apps and the
 * air-to-water control page.
 */
public class JumpUtils {

    public static void goToLoginPage(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * The terms and privacy text to read only (no accept or reject), as a page of the app or its web version.
     */
    public static void gotoPrivacyPage(Context context) {
        // The resource flag chooses between the web page and the native page.
        Intent intent = new Intent(context, context.getResources().getBoolean(R.bool.isGDPRUseH5Version)
                ? GdprWebActivity.class : GdprActivity.class);
        intent.putExtra("isShowBtn", false);
        // Starting from a context that is not an activity needs NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void gotoSystemWebView(Context context, String url) {
        // A url no app can open throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the app of that package, or its page in the app store when it is not installed.
     */
    public static void gotoThirdApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher screen.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            goToMarket(activity, packageName);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void goToMarket(Context context, String packageName) {
        // The market: scheme is handled by whatever app store is installed.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app store on the phone: nothing to open.
        }
    }

    /**
     * The control page of the current air-to-water unit (App's current device).
     */
    public static void goToC3ControlPage(Context context) {
        // No extras: the page takes the device App holds as current.
        Intent intent = new Intent(context, ATWActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
