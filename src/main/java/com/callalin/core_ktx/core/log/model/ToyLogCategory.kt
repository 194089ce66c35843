/*
 * Gives each log line its Log tag through this interface, which the enums below implement with one
 * tag per constant. As a result, ToyLog.d, i and e accept a constant from any group, defaulting to
 * DefaultCategory.COMMON.
 */
package com.callalin.core_ktx.core.log.model

/**
 * A log category; its tag is the android.util.Log tag of the line.
 */
interface ToyLogCategory {
    val tag: String
}

enum class DefaultCategory(override val tag: String) : ToyLogCategory {
    COMMON("ToyLog.Common"),
}

enum class Authentication(override val tag: String) : ToyLogCategory {
    AUTHENTICATION("ToyLog.Authentication"),
}

enum class Web(override val tag: String) : ToyLogCategory {
    WEB_VIEW("ToyLog.WebView"),
    IN_APP_WEB_VIEW("ToyLog.InAppWebView"),
}

enum class Community(override val tag: String) : ToyLogCategory {
    COMMUNITY("ToyLog.Community"),
}

enum class Support(override val tag: String) : ToyLogCategory {
    INPUT_MAPPING("ToyLog.InputMapping"),
}
