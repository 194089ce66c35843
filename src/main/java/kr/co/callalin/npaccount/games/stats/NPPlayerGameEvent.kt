/*
 * Turns a JSON array string into player game events, each with a name and an optional Bundle of
 * properties. Null, empty, unparsable or non-array input yields an empty list. Elements that are
 * not objects, or that lack a non-empty primitive eventName, are skipped. Object-valued
 * eventProperties are handed to NPPlayerGameEventProperties.fromJson.
 */
package kr.co.callalin.npaccount.games.stats

import android.os.Bundle
import com.google.gson.JsonElement
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.support.stats.NUIPlayerGameEvent

/**
 * 게임 사용자 통계 지원 이벤트 데이터.
 *
 * @property eventName 이벤트 이름
 * @property eventProperties 이벤트 속성
 */
data class NPPlayerGameEvent(
    override val eventName: String,
    override val eventProperties: Bundle? = null,
) : NUIPlayerGameEvent {
    companion object {
        private const val KEY_EVENT_NAME = "eventName"
        private const val KEY_EVENT_PROPERTIES = "eventProperties"

        /**
         * event JSON 배열을 이벤트 리스트로 변환한다.
         *
         * @param eventsJson 배열 형태 event JSON 문자열
         * @return 유효한 이벤트 리스트
         */
        @JvmStatic
        fun listFromJson(eventsJson: String?): List<NPPlayerGameEvent> {
            if (eventsJson.isNullOrEmpty()) {
                return emptyList()
            }

            // runCatching turns a parse exception into an empty list and logs the raw input.
            val root = runCatching {
                NXPJsonUtil.fromObject(eventsJson, JsonElement::class.java)
            }.getOrElse {
                ToyLog.e(DefaultCategory.COMMON, "Fail to parse player game events. eventsJson:$eventsJson")
                return emptyList()
            }

            // A single object root such as {"eventName":"a"} gives no events.
            if (root == null || !root.isJsonArray) {
                ToyLog.d(message = "Invalid player game events. eventsJson:$eventsJson")
                return emptyList()
            }

            // mapNotNull keeps valid neighbours of a dropped element, so [{"eventName":"a"}, 5]
            // yields one event.
            return root.asJsonArray.mapNotNull { el ->
                if (el == null || !el.isJsonObject) {
                    ToyLog.d(message = "Unsupported player game event. element:$el")
                    null
                } else {
                    val obj = el.asJsonObject
                    // A missing key, an object value or JSON null all become an empty name, while
                    // a numeric name 3 becomes "3".
                    val eventName = obj.get(KEY_EVENT_NAME)
                        ?.takeIf { it.isJsonPrimitive }
                        ?.asString
                        .orEmpty()

                    // The labelled return drops only this element and does not leave listFromJson.
                    if (eventName.isEmpty()) {
                        ToyLog.d(message = "Player game event name is empty. element:$el")
                        return@mapNotNull null
                    }

                    // A non-object value leaves properties null, not an empty Bundle. An object is
                    // turned back into text and parsed again.
                    val eventProperties = obj.get(KEY_EVENT_PROPERTIES)
                        ?.takeIf { it.isJsonObject }
                        ?.let { NPPlayerGameEventProperties.fromJson(it.toString()) }

                    NPPlayerGameEvent(
                        eventName = eventName,
                        eventProperties = eventProperties,
                    )
                }
            }
        }
    }
}
