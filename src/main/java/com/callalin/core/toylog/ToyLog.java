package com.callalin.core.toylog;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;

/**
 * The Java-style logger of the core: every call writes to android.util.Log under one tag.
 * dd is the developer log; it is the integration-test log, tagged with its test code.
 */
public final class ToyLog {
    public static final String TAG = "ToyLog";

    private ToyLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void dd(String message) {
        Log.d(TAG, "[dev] " + message);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void it(NXToyIntegrationTestCode code, String message) {
        Log.i(TAG, "[" + code.name() + "] " + message);
    }
}
