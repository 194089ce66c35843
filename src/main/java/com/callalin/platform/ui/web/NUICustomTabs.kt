package com.callalin.platform.ui.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient

object NUICustomTabs {
    /**
     * The package of a browser on the device that opens the URL and supports custom tabs (the
     * default browser first), or null when there is none.
     */
    @JvmStatic
    fun getCustomTabBrowserPackage(context: Context, url: String): String? {
        val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val packages = context.packageManager
            .queryIntentActivities(viewIntent, PackageManager.MATCH_ALL)
            .map { it.activityInfo.packageName }
            .distinct()
        if (packages.isEmpty()) return null
        return CustomTabsClient.getPackageName(context, packages)
    }
}
