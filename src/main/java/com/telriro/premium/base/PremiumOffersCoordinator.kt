/*
 * Turns fetched billing offers into the premium screen's display state and decides which SKUs to
 * fetch. getSkuListToFetch and createUiState share one test, a one-time offer being available
 * while start-like-pro is off. The order of the returned SKUs matches how createUiState reads
 * offers: index 0 as the main offer, index 1 as the strike-through offer. The button label comes
 * from buildCtaButtonText, which weighs the trial length against string resources and a
 * configuration flag.
 */
package com.telriro.premium.base

import android.content.Context
import androidx.annotation.StringRes
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.R
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.configuration.Configuration
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.SubscriptionUtils

class PremiumOffersCoordinator(
    private val context: Context,
    private val priceFormatter: PriceFormatter,
    private val configuration: Configuration
) {
    fun createUiState(
        offers: List<Offer>,
        isOneTimeOfferAvailable: Boolean,
        isStartLikePro: Boolean
    ): PhPremiumUiSuccess {
        // An empty offers list throws, so callers must pass at least the main offer.
        val mainOffer = offers.firstOrNull()
            ?: throw RuntimeException("Main Offer details not found")

        // When the one-time offer applies, the button always shows the special-price label and the
        // trial checks are skipped.
        val ctaButtonText = if (isOneTimeOfferAvailable && !isStartLikePro) {
            R.string.ph_get_special_price
        } else {
            buildCtaButtonText(mainOffer)
        }

        val finalPriceText =
            if (isOneTimeOfferAvailable && !isStartLikePro) {
                // One-time prices are read unformatted from the one-time purchase details; a
                // Failure offer or a product without those details yields null.
                when (mainOffer) {
                    is Offer.Debug -> mainOffer.price
                    is Offer.Real -> mainOffer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                    else -> null
                }
            } else {
                priceFormatter.formatOfferPrice(mainOffer, PriceFormatter.PriceFormat.LONG)
            }


        // A missing second offer gives null, so the strike-through price is left out rather than
        // raising an error.
        val strikeThroughOffer = offers.getOrNull(1)
        val strikeThroughPriceText =
            if (isOneTimeOfferAvailable && !isStartLikePro) {
                when (strikeThroughOffer) {
                    is Offer.Debug -> strikeThroughOffer.price
                    is Offer.Real -> strikeThroughOffer.productDetails.oneTimePurchaseOfferDetails?.formattedPrice
                    else -> null
                }
            } else {
                // With no one-time offer, or in start-like-pro mode, no strike-through price is
                // shown.
                null
            }

        return PhPremiumUiSuccess(
            isOneTimeOfferAvailable = isOneTimeOfferAvailable,
            isStartLikePro = isStartLikePro,
            ctaButtonText = ctaButtonText,
            finalPriceText = finalPriceText,
            strikeThroughPriceText = strikeThroughPriceText,
            termsOfUseUrl = configuration.get(BuildConfig.PH_TERMS_URL),
            privacyPolicyUrl = configuration.get(BuildConfig.PH_PRIVACY_URL)
        )
    }

    @StringRes
    fun buildCtaButtonText(mainOfferDetails: Offer): Int {
        val productDetails = (mainOfferDetails as? Offer.Real)?.productDetails
        // Only a Failure offer returns here, because Real always carries product details and Debug
        // is excluded by the test.
        if (productDetails == null && mainOfferDetails !is Offer.Debug) {
            return R.string.ph_start_trial_cta
        }

        val freeTrialOption = when (mainOfferDetails) {
            is Offer.Debug -> SubscriptionUtils.getFreeTrialPeriod(mainOfferDetails.sku)
            is Offer.Failure -> SubscriptionUtils.FreeTrialPeriod.NONE
            is Offer.Real -> SubscriptionUtils.getFreeTrialPeriod(mainOfferDetails.productDetails.productId)
        }

        // The checks run in order: no trial gives the premium label, then a non-blank
        // start-like-pro string wins, then the configuration flag can hide the trial length.
        if (freeTrialOption == SubscriptionUtils.FreeTrialPeriod.NONE) {
            return R.string.ph_start_premium_cta
        }
        if (context.getString(R.string.start_like_pro_text_trial)
                .isNotBlank()
        ) {
            return R.string.start_like_pro_text_trial
        }
        if (!configuration.get(BuildConfig.PH_SHOW_TRIAL_ON_CTA)
        ) {
            return R.string.ph_start_trial_cta
        }

        // Example: a SEVEN_DAYS trial, a blank start-like-pro string and the flag on give the
        // 7-day label.
        return when (freeTrialOption) {
            SubscriptionUtils.FreeTrialPeriod.NONE -> R.string.ph_start_premium_cta
            SubscriptionUtils.FreeTrialPeriod.THREE_DAYS -> R.string.ph_start_3_day_trial_cta
            SubscriptionUtils.FreeTrialPeriod.SEVEN_DAYS -> R.string.ph_start_7_day_trial_cta
            SubscriptionUtils.FreeTrialPeriod.THIRTY_DAYS -> R.string.ph_start_30_day_trial_cta
        }
    }

    fun getSkuListToFetch(
        isOneTimeOfferAvailable: Boolean,
        isStartLikeAPro: Boolean
    ): List<String> {
        // Example: with a one-time offer and start-like-pro off, this returns two SKUs from
        // configuration, the one-time SKU then the strike-through SKU; otherwise it returns only
        // the main SKU.
        return listOfNotNull(
            if (isOneTimeOfferAvailable && !isStartLikeAPro) {
                BuildConfig.PH_ONETIME_OFFER_SKU
            } else {
                BuildConfig.PH_MAIN_SKU
            },
            if (isOneTimeOfferAvailable && !isStartLikeAPro) BuildConfig.PH_ONETIME_OFFER_STRIKETHROUGH_SKU else null
        ).map { configuration.get(it) }
    }
}
