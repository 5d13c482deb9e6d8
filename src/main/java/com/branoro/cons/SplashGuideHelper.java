package com.branoro.cons;

public class SplashGuideHelper {

    /**
     * Fixed to false, so the guide feature is always off for callers.
     */
    public static boolean enableGuideFeature() {
        return false;
    }

}
