/*
 * Formats an offer's price and, in LONG format, adds the free trial that its SKU names.
 */
package com.telriro.premiumhelper.util

import android.content.Context
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.billing.Offer

class PriceFormatter(private val context: Context) {
    enum class PriceFormat { SHORT, LONG }

    /** The offer's price; LONG adds the trial that its SKU names. */
    fun formatOfferPrice(offer: Offer, format: PriceFormat): String? {
        // A Real offer uses its one-time price, or else the last pricing phase of its last
        // subscription offer; Failure and a missing price give null.
        val price = when (offer) {
            is Offer.Real -> offer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                ?: offer.productDetails.subscriptionOfferDetails?.lastOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
            is Offer.Debug -> offer.price
            Offer.Failure -> null
        } ?: return null
        val trial = SubscriptionUtils.getFreeTrialPeriod(offer.sku)
        if (format == PriceFormat.SHORT || trial == SubscriptionUtils.FreeTrialPeriod.NONE) return price
        // THIRTY_DAYS is the only case left for the else branch, so it gives 30; a SKU containing
        // "7d" in LONG format passes 7 and the price to ph_price_after_trial.
        val days = when (trial) {
            SubscriptionUtils.FreeTrialPeriod.THREE_DAYS -> 3
            SubscriptionUtils.FreeTrialPeriod.SEVEN_DAYS -> 7
            else -> 30
        }
        return context.getString(R.string.ph_price_after_trial, days, price)
    }
}
