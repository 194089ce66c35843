package com.callalin.core_ktx.core.utils

import android.content.Context

object NXPGooglePlayGamesUtil {
    /** The system feature of Google Play Games on PC (HPE). */
    const val FEATURE_HPE = "com.google.android.play.feature.HPE_EXPERIENCE"

    /**
     * True when the app runs on Google Play Games on PC.
     */
    @JvmStatic
    fun isHpePlatform(context: Context): Boolean = context.packageManager.hasSystemFeature(FEATURE_HPE)
}
