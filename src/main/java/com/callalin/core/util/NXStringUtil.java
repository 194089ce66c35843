package com.callalin.core.util;

public final class NXStringUtil {
    private NXStringUtil() {
    }

    /** True for null, empty or white space only. */
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isNullOrBlank(value);
    }
}
