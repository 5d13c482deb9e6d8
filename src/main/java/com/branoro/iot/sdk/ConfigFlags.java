/*
 * Holds one static Boolean flag, set to true when the class initializes.
 */
package com.branoro.iot.sdk;

public class ConfigFlags {
    public static final Boolean enabled;

    static {
        enabled = true;
    }
}
