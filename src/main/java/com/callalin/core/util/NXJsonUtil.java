package com.callalin.core.util;

import com.google.gson.Gson;

/**
 * JSON through Gson, for the Java side of the core.
 */
public final class NXJsonUtil {
    private static final Gson GSON = new Gson();

    private NXJsonUtil() {
    }

    public static String toJsonString(Object value) {
        return GSON.toJson(value);
    }
}
