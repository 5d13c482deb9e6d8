package com.branoro.air.ui.tools;

/**
 * Display tools for views that are not available for all packages.
 */

public class DisplayUtils {

    public static String[] needWeatherPackages = new String[]{
            "com.brand.aircondition"
            , "com.partnera.ac"
            , "com.partnerb.ac"
            , "com.partnerc.ac"
            , "com.brand.perfect"
            , "com.partnerd.air"
            , "com.brand.partnerf"
    };

    public static String[] needScenePackages = new String[]{
            "com.brand.aircondition"
            , "com.partnera.ac"
            , "com.partnerb.ac"
            , "com.partnerc.ac"
            , "com.brand.perfect"
            , "com.partnerd.air"
            , "com.brand.partnerf"};

    public static boolean isNeedShowWeather() {
        // Only the listed packages show the weather
        for (int i = 0; i < needWeatherPackages.length; i++) {
            // The name compared here is not in either list, so with the lists as they stand this
            // loop never returns true.
            if ("com.partnere.ac".equals(needWeatherPackages[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNeedShowScene() {
        // Only the listed packages show the scene
        for (int i = 0; i < needScenePackages.length; i++) {
            // As above, this name does not appear in needScenePackages.
            if ("com.partnere.ac".equals(needScenePackages[i])) {
                return true;
            }
        }
        return false;
    }
}
