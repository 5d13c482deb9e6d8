/*
 * Logging gate: each method writes to Android Log and to LogUtil, with tag and message joined by a
 * space, only while the static logCloudSwitch is true. It starts false, so nothing is logged until
 * init or the constructor runs and finds a stored "logCloudSwitch" value.
 */
package com.branoro.util;

import android.text.TextUtils;
import android.util.Log;

import com.branoro.api.shareperference.MideaSharePreference;

public class L {


    public static boolean logCloudSwitch;

    public static void init() {
        // Any non-empty stored value turns logging on, even text such as "false"; reading it
        // relies on ContextUtil finding the application context.
        if (TextUtils.isEmpty(MideaSharePreference.getInstance(ContextUtil.getApplicationContext()).get("logCloudSwitch"))) {
            logCloudSwitch = false;
        } else {
            logCloudSwitch = true;
        }
        Log.d("logCloudSwitch",""+logCloudSwitch);
    }

    public L(){
        init();
    }
    public static void i(String tag, String msg) {
        if(logCloudSwitch){
            Log.i(tag, msg);
            LogUtil.i(tag+" "+msg);
        }

    }

    public static void d(String tag, String msg) {
        if(logCloudSwitch){
            Log.d(tag, msg);
            LogUtil.d(tag+" "+msg);
        }
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if(logCloudSwitch){
            Log.d(tag, msg, throwable);
            LogUtil.d(tag+" "+msg);
        }
    }

    public static void e(String tag, String msg) {
        if(logCloudSwitch){
            Log.e(tag, msg);
            LogUtil.e(tag+" "+msg);
        }
    }

    public static void e(String tag, Throwable throwable) {
        if(logCloudSwitch){
            // Log gets the whole throwable, while LogUtil gets only its message, which prints as
            // "null" when absent.
            Log.e(tag, "", throwable);
            LogUtil.e(tag+" "+throwable.getMessage());
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if(logCloudSwitch){
            Log.e(tag, msg, throwable);
            LogUtil.e(tag+" "+msg);
        }
    }
}
