package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object NUILocaleManager {
    /**
     * The context in the SDK's language, which follows the default locale of the process.
     */
    @JvmStatic
    fun localizedContext(context: Context): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.getDefault())
        return context.createConfigurationContext(configuration)
    }
}
