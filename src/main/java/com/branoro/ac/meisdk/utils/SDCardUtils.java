package com.branoro.ac.meisdk.utils;

/**
 * External-storage helper of the chat presenter (ChatManager keeps a field of it; nothing is stored there).
 */
public class SDCardUtils {
}
