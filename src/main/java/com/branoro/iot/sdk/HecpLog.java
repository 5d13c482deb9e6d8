/*
 * Debug logging behind a global static switch: when on, each message is prefixed with the simple
 * class name of the code that called logDebug.
 */
package com.branoro.iot.sdk;

import android.util.Log;

public class HecpLog {
    /**
     * 日志输出开关状态
     */
    public static boolean enabled;

    /**
     * 调试日志输出
     *
     * @param messageParam 日志内容
     */
    public static void logDebug(String messageParam) {
        // While the flag is false, nothing is logged and no stack trace is taken; as a static
        // boolean it starts false.
        if (!enabled) {
            return;
        }

        // Writes at Android's error priority under the tag "hecp".
        Log.e("hecp", getCallerName() + "-> " + messageParam);
    }

    /**
     * 获取调用者类名
     *
     * @return 调用者的简单类名
     */
    public static String getCallerName() {
        StackTraceElement[] steArray = new Throwable().getStackTrace();
        // Index 2 skips getCallerName and its direct caller, so through logDebug it names
        // logDebug's caller.
        String clsName = steArray[2].getClassName();
        if (clsName == null) {
            return "";
        }

        if (clsName.equals("")) {
            return "";
        }

        // Keeps the part after the last dot, e.g. "a.b.Outer$Inner" gives "Outer$Inner"; with no
        // dot lastIndexOf is -1 and the whole name is kept.
        int top = clsName.lastIndexOf(".");

        return clsName.substring(top + 1);
    }
}
