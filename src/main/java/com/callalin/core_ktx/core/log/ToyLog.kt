package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.ToyLogCategory

/**
 * The Kotlin logger of the core: each line goes to android.util.Log with its category as the tag.
 */
object ToyLog {
    private const val TAG = "ToyLog"

    @JvmStatic
    fun dd(message: String) {
        Log.d(TAG, "[dev] $message")
    }

    @JvmStatic
    fun d(category: ToyLogCategory = DefaultCategory.COMMON, message: String) {
        Log.d(category.tag, message)
    }

    @JvmStatic
    fun i(category: ToyLogCategory = DefaultCategory.COMMON, message: String) {
        Log.i(category.tag, message)
    }

    @JvmStatic
    fun e(category: ToyLogCategory = DefaultCategory.COMMON, message: String) {
        Log.e(category.tag, message)
    }
}
