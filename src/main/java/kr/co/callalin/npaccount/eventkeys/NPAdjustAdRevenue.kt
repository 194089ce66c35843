/*
 * Collects the details of an Adjust ad revenue event through a chained builder and freezes them
 * into an immutable NUIAdjustAdRevenue. The constructor is private, so the nested Builder is the
 * only way to create one. The caller gives the source up front, calls any setters in any order,
 * then calls build(). Fields that were never set stay null.
 */
package kr.co.callalin.npaccount.eventkeys

import com.callalin.platform.ui.analytics.eventkeys.model.NUIAdjustAdRevenue

class NPAdjustAdRevenue private constructor(
    override val source: String,
    override val revenue: Double?,
    override val currency: String?,
    override val adImpressionsCount:Int?,
    override val adRevenueNetwork:String?,
    override val adRevenueUnit:String?,
    override val adRevenuePlacement:String?,
    override val callbackParameters: Map<String, String>?,
    override val partnerParameters: Map<String, String>?,
) : NUIAdjustAdRevenue {

    /**
     * The builder is mutable and keeps its state after build(). One builder can therefore produce
     * several events, each carrying every setting made up to that point.
     */
    class Builder(private val source: String) {
        private var revenue: Double? = null
        private var currency: String? = null
        private var adImpressionsCount:Int? = null
        private var adRevenueNetwork:String? = null
        private var adRevenueUnit:String? = null
        private var adRevenuePlacement:String? = null
        private var callbackParameters: MutableMap<String, String> = mutableMapOf()
        private var partnerParameters: MutableMap<String, String> = mutableMapOf()

        /**
         * Amount and currency are stored together, so a built event has both or neither. Calling
         * this again replaces both values.
         */
        fun setRevenue(amount: Double, currency: String): Builder {
            this.revenue = amount
            this.currency = currency
            return this
        }

        /**
         * A later call overwrites an earlier one. The same holds for the other single-value
         * setters below.
         */
        fun adImpressionsCount(adImpressionsCount: Int): Builder {
            this.adImpressionsCount = adImpressionsCount
            return this
        }

        fun adRevenueNetwork(adRevenueNetwork: String): Builder {
            this.adRevenueNetwork = adRevenueNetwork
            return this
        }

        fun adRevenueUnit(adRevenueUnit: String): Builder {
            this.adRevenueUnit = adRevenueUnit
            return this
        }

        fun adRevenuePlacement(adRevenuePlacement: String): Builder {
            this.adRevenuePlacement = adRevenuePlacement
            return this
        }

        /**
         * A repeated key replaces the earlier value. For example, adding ("a","1") then ("a","2")
         * leaves only a=2.
         */
        fun addCallbackParameters(key: String, value: String): Builder {
            this.callbackParameters[key] = value
            return this
        }

        fun addPartnerParameters(key: String, value: String): Builder {
            this.partnerParameters[key] = value
            return this
        }

        /**
         * Maps with no entries become null, so "nothing added" and "empty" look the same through
         * the interface. Each build gets its own copy of the maps.
         */
        fun build(): NPAdjustAdRevenue {
            return NPAdjustAdRevenue(
                source = source,
                revenue = revenue,
                currency = currency,
                adImpressionsCount = adImpressionsCount,
                adRevenueNetwork = adRevenueNetwork,
                adRevenueUnit = adRevenueUnit,
                adRevenuePlacement = adRevenuePlacement,
                callbackParameters = if (callbackParameters.isNotEmpty()) callbackParameters.toMap() else null,
                partnerParameters = if (partnerParameters.isNotEmpty()) partnerParameters.toMap() else null,
                )
        }
    }

}
