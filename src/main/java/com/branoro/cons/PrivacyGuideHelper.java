/*
 * Tells callers not to hide the privacy feature; always returns false.
 */
package com.branoro.cons;

public class PrivacyGuideHelper {

    public static boolean needHidePrivacyFeature(){
        return false;
    }
}
