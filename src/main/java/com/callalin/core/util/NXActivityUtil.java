package com.callalin.core.util;

import android.app.Activity;

public final class NXActivityUtil {
    private NXActivityUtil() {
    }

    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean isRunningActivity(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isNotRunningActivity(Activity activity) {
        return !isRunningActivity(activity);
    }
}
