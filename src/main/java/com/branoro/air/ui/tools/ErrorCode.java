/*
 * Holds two integer error codes, named for an offline appliance and an offline device.
 */
package com.branoro.air.ui.tools;

public class ErrorCode {

    public static final int ERROR_APPLIANCE_OFFLINE = 4056;

    public static final int ERROR_DEVICE_OFFLINE = 4103;
}
