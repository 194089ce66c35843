/*
 * Converts an event-property JSON object string into a Bundle, keeping only top-level primitive
 * values under typed setters. Null, empty, unparsable or non-object input gives an empty Bundle.
 */
package kr.co.callalin.npaccount.games.stats

import android.os.Bundle
import com.google.gson.JsonElement
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil

object NPPlayerGameEventProperties {
    /**
     * event property JSON 문자열을 Bundle로 변환한다.
     *
     * @param eventProperties event property JSON 문자열
     * @return Bundle
     */
    @JvmStatic
    fun fromJson(eventProperties: String?): Bundle {
        // This one Bundle is returned on every path, so callers never get null.
        val bundle = Bundle()

        if (eventProperties.isNullOrEmpty()) {
            return bundle
        }

        val root = runCatching {
            NXPJsonUtil.fromObject(eventProperties, JsonElement::class.java)
        }.getOrElse {
            ToyLog.e(DefaultCategory.COMMON, "Fail to parse player game event properties. eventProperties:$eventProperties")
            return bundle
        }

        if (root == null || !root.isJsonObject) {
            ToyLog.d(message = "Invalid player game event properties. eventProperties:$eventProperties")
            return bundle
        }

        // Nested objects, arrays and JSON null are skipped per key, and the remaining keys are
        // still written.
        root.asJsonObject.entrySet().forEach { (key, value) ->
            if (value == null || !value.isJsonPrimitive) {
                ToyLog.d(message = "Unsupported player game event property. key:$key, value:$value")
                return@forEach
            }

            val primitive = value.asJsonPrimitive
            // Any primitive that is neither boolean nor number, such as a string, is stored with
            // putString.
            when {
                primitive.isBoolean -> bundle.putBoolean(key, primitive.asBoolean)
                primitive.isNumber -> {
                    val raw = primitive.asString
                    // The number's text decides the setter: "3" goes to putLong, while "3.0" or
                    // "1e3" go to putDouble, so 1e3 is stored as 1000.0.
                    val isFloatingPoint = raw.contains('.') || raw.contains('e') || raw.contains('E')
                    if (isFloatingPoint) {
                        bundle.putDouble(key, primitive.asDouble)
                    } else {
                        bundle.putLong(key, primitive.asLong)
                    }
                }
                else -> bundle.putString(key, primitive.asString)
            }
        }

        return bundle
    }
}
