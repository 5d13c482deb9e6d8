/*
 * Shared constants: package names, a command send delay, an intent key, a broadcast action name
 * and a photo file name.
 */
package com.branoro.air.ui.beans;

public final class ConsVal {
    public static final String PACKAGE_TOSHIBA = "com.branoro.toshiba";
    public static final String PACKAGE_ARCTIC_KING = "com.arcticking.ac";
    public static final int CMD_SEND_DELAY = 300;
    public static final String DEVICE_INDEX_KEY = "DEVICE_INDEX_KEY";
    public static final String ACTION_RED_POINT_UPDATE = "ACTION_RED_POINT_UPDATE";
    public static final String photo_file_name = "midea";
}
