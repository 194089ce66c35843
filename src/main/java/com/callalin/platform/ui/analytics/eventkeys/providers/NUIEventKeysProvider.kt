/*
 * Gives event-key providers a shared initialization flag, which subclasses set and check, and
 * converts a purchase value from a String or Number to Double, falling back to 0.0.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKey

internal abstract class NUIEventKeysProvider: NUIEventKey {
    protected var isInitialized = false

    protected fun getDoublePurchaseValue(num: Any?): Double {
        return try {
            // Null or any other type returns 0.0 without logging. Only an unparsable String such
            // as "abc" throws, reaching the catch and its log line.
            when (num) {
                is String -> num.toDouble()
                is Number -> num.toDouble()
                else -> 0.0
            }
        } catch (exception: NumberFormatException) {
            ToyLog.dd("[EventKeys] Fail to convert purchase price to double. $num")
            0.0
        }
    }
}
