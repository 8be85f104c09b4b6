/*
 * Holds what a loaded premium screen shows: offer flags, the CTA string resource, optional prices,
 * and the legal links.
 */
package com.telriro.premium.base

import androidx.annotation.StringRes

data class PhPremiumUiSuccess(
    val isOneTimeOfferAvailable: Boolean,
    val isStartLikePro: Boolean,
    @StringRes val ctaButtonText: Int,
    val finalPriceText: String?,
    val strikeThroughPriceText: String?,
    val termsOfUseUrl: String,
    val privacyPolicyUrl: String
)
