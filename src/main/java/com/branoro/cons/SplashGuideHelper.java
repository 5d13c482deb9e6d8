package com.branoro.cons;

public class SplashGuideHelper {

    /**
     * The guide shows on a first start (SplashActivity), then not again.
     */
    public static boolean enableGuideFeature() {
        return true;
    }

}
