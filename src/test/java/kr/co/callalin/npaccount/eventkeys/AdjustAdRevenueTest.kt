/*
 * Checks that the NPAdjustAdRevenue builder copies each value it is given onto the
 * NUIAdjustAdRevenue it builds. It also checks that fields never set, including both parameter
 * maps, come back null rather than as defaults or empty maps.
 */
package kr.co.callalin.npaccount.eventkeys

import com.callalin.platform.ui.analytics.eventkeys.model.NUIAdjustAdRevenue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AdjustAdRevenueTest {

    @Test
    fun builderBuildsTheRevenueAndLastParameterWins() {
        // Declaring the type as NUIAdjustAdRevenue also checks, at compile time, that build()
        // returns something assignable to it.
        val revenue: NUIAdjustAdRevenue = NPAdjustAdRevenue.Builder("admob_sdk")
            .setRevenue(1.25, "USD")
            .adImpressionsCount(3)
            .adRevenueNetwork("net")
            .adRevenueUnit("unit")
            .adRevenuePlacement("place")
            .addCallbackParameters("k", "1")
            .addCallbackParameters("k", "2")
            .addPartnerParameters("p", "v")
            .build()
        assertEquals("admob_sdk", revenue.source)
        // revenue is nullable, hence the !!; a delta of 0.0 asks for exact equality, which 1.25
        // can meet because it is exactly representable as a double.
        assertEquals(1.25, revenue.revenue!!, 0.0)
        assertEquals("USD", revenue.currency)
        assertEquals(3, revenue.adImpressionsCount)
        assertEquals("net", revenue.adRevenueNetwork)
        assertEquals("unit", revenue.adRevenueUnit)
        assertEquals("place", revenue.adRevenuePlacement)
        assertEquals(mapOf("k" to "2"), revenue.callbackParameters)
        assertEquals(mapOf("p" to "v"), revenue.partnerParameters)
    }

    @Test
    fun unsetFieldsAndEmptyParametersAreNull() {
        val revenue = NPAdjustAdRevenue.Builder("src").build()
        assertNull(revenue.revenue)
        assertNull(revenue.currency)
        assertNull(revenue.adImpressionsCount)
        // With no parameters added, both maps are expected to be null, not empty, so readers of
        // the built object must check for null.
        assertNull(revenue.callbackParameters)
        assertNull(revenue.partnerParameters)
    }
}
