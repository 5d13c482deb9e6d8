/*
 * Logs timing checkpoints per tag through android.util.Log at debug level. The first logTime call
 * for a tag stores the start time, and each later call logs the time since that start and since
 * the previous call. resetTag forgets the tag, so the next call starts over. All state sits in one
 * static map keyed by tag.
 */
package com.landarix.android.sdk.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PerformanceUtil {

    private static final String LOG_TAG = "Houndify.Perf";
    private static final Map<String, TagTimestamp> trackingTags = new HashMap<>();

    public static void resetTag(String tag) {
        trackingTags.remove(tag);
    }

    public static void logTime(String tag, String message) {
        TagTimestamp tagTimestamp;
        long now = SystemClock.uptimeMillis();
        boolean newTimestamp;
        if (trackingTags.containsKey(tag)) {
            tagTimestamp = trackingTags.get(tag);
            newTimestamp = false;
        } else {
            newTimestamp = true;
            tagTimestamp = new TagTimestamp();
            trackingTags.put(tag, tagTimestamp);
            tagTimestamp.startTimestamp = tagTimestamp.lastTimestamp = now;
        }

        final StringBuilder logMsgBuilder = new StringBuilder();
        logMsgBuilder.append(tag).append(' ');
        // First call at uptime 1000 logs "tag @0 msg"; a call at 1250 logs "tag @250 (+250) msg".
        logMsgBuilder.append('@').append(now - tagTimestamp.startTimestamp).append(" ");
        if (!newTimestamp) {
            logMsgBuilder.append("(+").append(now - tagTimestamp.lastTimestamp).append(") ");
        }
        logMsgBuilder.append(message);
        Log.d(LOG_TAG, logMsgBuilder.toString());

        // Updated after the message is built, so the next delta is measured from this call.
        tagTimestamp.lastTimestamp = now;
    }

    private static class TagTimestamp {
        long startTimestamp;
        long lastTimestamp;
    }
}
