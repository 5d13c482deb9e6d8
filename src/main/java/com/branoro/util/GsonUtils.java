package com.branoro.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text to beans through Gson.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Returns null when the text is not JSON of that shape.
     */
    public static <T> T parseJsonToObject(String json, Class<T> clazz) {
        // JsonSyntaxException is a JsonParseException, so malformed text also ends up here and
        // gives null.
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
