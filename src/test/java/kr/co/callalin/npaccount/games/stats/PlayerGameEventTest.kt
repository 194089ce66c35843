/*
 * Checks that NPPlayerGameEvent.listFromJson and NPPlayerGameEventProperties.fromJson skip what
 * does not fit and return an empty result on bad input instead of throwing. The properties are
 * read through Bundle methods (getLong, containsKey, isEmpty), which is why the Robolectric runner
 * is used.
 */
package kr.co.callalin.npaccount.games.stats

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerGameEventTest {

    @Test
    fun listFromJsonKeepsGoodEventsInOrder() {
        // Of the five elements, 7 is dropped as not an object, and the entry without eventName is
        // dropped. {"eventName":5} is kept with the name "5", and "quit" is kept even though its
        // properties are an array, which leaves three events in source order.
        val events = NPPlayerGameEvent.listFromJson(
            """[{"eventName":"stage_clear","eventProperties":{"stage":3}}, 7, {"eventProperties":{}},
               {"eventName":5}, {"eventName":"quit","eventProperties":[1]}]"""
        )
        assertEquals(listOf("stage_clear", "5", "quit"), events.map { it.eventName })
        assertEquals(3L, events[0].eventProperties!!.getLong("stage"))
        // The "5" event has no properties key and the "quit" event has an array there; both are
        // expected as null, not as an empty Bundle.
        assertNull(events[1].eventProperties)
        assertNull(events[2].eventProperties)
    }

    @Test
    fun listFromJsonGivesEmptyForNothingMalformedOrNotAnArray() {
        // Null, empty, truncated and top-level-object input all give an empty list.
        assertTrue(NPPlayerGameEvent.listFromJson(null).isEmpty())
        assertTrue(NPPlayerGameEvent.listFromJson("").isEmpty())
        assertTrue(NPPlayerGameEvent.listFromJson("[{\"eventName\":").isEmpty())
        assertTrue(NPPlayerGameEvent.listFromJson("{\"eventName\":\"a\"}").isEmpty())
    }

    @Test
    fun propertiesKeepEachPrimitiveTypeAndSkipTheRest() {
        // 3 is expected as a Long, while 3.0 and 1e3 are expected as Doubles, so the stored type
        // follows the JSON number's text rather than its value. Null, array and object values are
        // left out.
        val bundle = NPPlayerGameEventProperties.fromJson(
            """{"s":"text","b":true,"l":3,"d":3.0,"e":1e3,"n":null,"a":[1],"o":{"x":1}}"""
        )
        assertEquals("text", bundle.getString("s"))
        assertEquals(true, bundle.get("b"))
        assertEquals(3L, bundle.get("l"))
        assertEquals(3.0, bundle.get("d"))
        assertEquals(1000.0, bundle.get("e"))
        assertFalse(bundle.containsKey("n"))
        assertFalse(bundle.containsKey("a"))
        assertFalse(bundle.containsKey("o"))
        // A JSON array or malformed text gives an empty Bundle.
        assertTrue(NPPlayerGameEventProperties.fromJson("[1,2]").isEmpty)
        assertTrue(NPPlayerGameEventProperties.fromJson("{bad").isEmpty)
    }
}
