/*
 * Opens the system location settings screen, switches the location setting on or off, and reports
 * whether it is on. Below KitKat it works on the GPS provider alone. From KitKat on it reads and
 * writes the secure LOCATION_MODE setting, where 0 means off.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public class GPSUtils {


    /**
     * 跳转到系统定位设置页面，手动开启GPS
     */
    public static void jumpToOpenPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * 开关GPS
     */
    public static void openGPS(Context context, boolean open) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, open);
        } else {
            if (!open) {
                // Any nonzero mode counts as on in isOpen, so turning location on always picks
                // high accuracy rather than restoring an earlier mode.
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            } else {
                Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
        }
    }

    public static boolean isOpen(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            // The default of 0 makes a missing setting read as off.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
            return locationMode != 0;
        }
    }
}
