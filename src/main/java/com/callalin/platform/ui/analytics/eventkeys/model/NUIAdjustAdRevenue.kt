package com.callalin.platform.ui.analytics.eventkeys.model

/**
 * Ad revenue for Adjust; every field but the source is optional.
 */
interface NUIAdjustAdRevenue {
    val source: String
    val revenue: Double?
    val currency: String?
    val adImpressionsCount: Int?
    val adRevenueNetwork: String?
    val adRevenueUnit: String?
    val adRevenuePlacement: String?
    val callbackParameters: Map<String, String>?
    val partnerParameters: Map<String, String>?
}
