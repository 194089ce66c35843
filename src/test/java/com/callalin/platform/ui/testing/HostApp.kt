package com.callalin.platform.ui.testing

import android.os.Bundle
import com.callalin.core.android.NXPInitializeProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host app as a device has it: its manifest meta-data, and the library's start-up provider
 * created before anything runs.
 */
object HostApp {
    fun start(vararg metaData: Pair<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.applicationInfo!!.metaData = Bundle().apply { metaData.forEach { (k, v) -> putString(k, v) } }
        Robolectric.setupContentProvider(NXPInitializeProvider::class.java)
    }
}
