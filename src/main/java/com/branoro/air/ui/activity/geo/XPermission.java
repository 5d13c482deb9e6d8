package com.branoro.air.ui.activity.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.PermissionPageUtils;

/**
 * Runtime permissions of the geofence page.
 */
public class XPermission {

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * Tells the listener at once when every permission is held; otherwise asks the system, whose answer goes to the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions,
                                          OnPermissionListener listener) {
        // One missing permission is enough to ask again for the whole array. An empty array counts
        // as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                // The listener is not called on this path; the caller has to answer from
                // onRequestPermissionsResult.
                return;
            }
        }
        listener.onPermissionGranted();
    }

    /** Says why the location is needed, with a way to the app's settings page to grant it. */
    public static void showTipsDialog(Activity activity) {
        String appName = AppUtil.getAppName(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.location_permission_request_title)
                .setMessage(activity.getString(R.string.location_permission_request_content, appName, appName))
                .setPositiveButton(R.string.location_permission_request_btn_go,
                        (dialog, which) -> new PermissionPageUtils(activity).jumpToPermissionPage())
                .setNegativeButton(R.string.location_permission_request_btn_cancel, null)
                .show();
    }
}
