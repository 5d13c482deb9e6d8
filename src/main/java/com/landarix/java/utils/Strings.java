/*
 * Tests whether a string is null or has zero length.
 */
package com.landarix.java.utils;

public class Strings {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
