package com.branoro.ac.meisdk.utils;

/**
 * Null-or-empty checks on strings; whitespace counts as content.
 */
public class StringUtils {

    public static boolean isNullorEmpty(String str) {
        // No trimming happens here, so isNullorEmpty(" ") is false.
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isNullorEmpty(str);
    }
}
