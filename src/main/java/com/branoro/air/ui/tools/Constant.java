package com.branoro.air.ui.tools;

/**
 * The app's identity towards the cloud, set by App from its resources before the SDK starts.
 */
public class Constant {

    /**
     * All of these are null or false until App sets them, so read them only after that.
     */
    public static String APPID;
    public static String APPKEY;
    public static String SRC;
    public static boolean ISDEFALUT;
}
