package com.branoro.ac.meisdk.utils;

/**
 * The SDK's name for the shared date formatter (Android's date patterns, "A" for AM/PM).
 */
public class CustomDateFormat extends com.branoro.ai.util.CustomDateFormat {
}
