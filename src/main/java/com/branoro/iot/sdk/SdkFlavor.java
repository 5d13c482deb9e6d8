package com.branoro.iot.sdk;

/**
 * Build flavour of the SDK.
 */
public class SdkFlavor {

    /**
     * False: the user flavour, where MSmartSDK registers the user-device managers.
     */
    public static final boolean FAMILY = Flags.FALSE_FLAG;
}
