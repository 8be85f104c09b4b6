/*
 * Turns library events into named events with Bundle parameters and writes each one to the Timber
 * log under the tag Analytics. Every helper ends in sendEvent(name, params). The purchase helpers
 * share one paywall bundle, and the success and failure helpers add their own keys to it. As a
 * paid-impression listener, it logs each ad revenue report the same way.
 */
package com.telriro.premiumhelper

import android.os.Bundle
import androidx.core.os.bundleOf
import com.telriro.ads.PaidImpressionData
import com.telriro.blytics.PaidImpressionListener
import com.telriro.premiumhelper.billing.ActivePurchase
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.theme.UiMode
import timber.log.Timber

/** The analytics sink: events are logged (no outside service). */
class Analytics : PaidImpressionListener {
    /**
     * Delegates with an empty Bundle, so the log line shows no parameters.
     */
    fun sendEvent(name: String) = sendEvent(name, Bundle())

    fun sendEvent(name: String, params: Bundle) {
        // Nothing leaves the process, and with no Timber tree planted the event is dropped.
        Timber.tag("Analytics").i("%s %s", name, params)
    }

    override fun onPaidImpression(paidImpressionData: PaidImpressionData) = with(paidImpressionData) {
        // bundleOf keeps each value's own type; the ad type goes in as its enum name.
        sendEvent("paid_impression", bundleOf("ad_unit" to adUnitId, "ad_type" to adType.name, "value_micros" to valueMicros, "currency" to currencyCode, "network" to network))
    }

    fun onOnboarding() = sendEvent("onboarding_start")

    fun onOnboardingComplete(isSuccess: Boolean) = sendEvent("onboarding_complete", bundleOf("success" to isSuccess))

    fun onRelaunch(sku: String) = sendEvent("relaunch", bundleOf("sku" to sku))

    fun onPurchaseImpression(sku: String, source: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        sendEvent("purchase_impression", paywall(sku, source, paywallType, layoutId, screenMode))

    fun onPurchaseStarted(source: String, sku: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        sendEvent("purchase_started", paywall(sku, source, paywallType, layoutId, screenMode))

    /**
     * Success and failure pass a null source, so their bundles hold source as null; subscriptionId
     * may also be null.
     */
    fun onPurchaseSuccess(sku: String, purchase: ActivePurchase?, subscriptionId: String?, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        sendEvent("purchase_success", paywall(sku, null, paywallType, layoutId, screenMode).apply { putString("subscription_id", subscriptionId) })

    fun onPurchaseFailed(sku: String, responseCode: Int, debugMessage: String, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        sendEvent("purchase_failed", paywall(sku, null, paywallType, layoutId, screenMode).apply {
            putInt("response_code", responseCode)
            putString("message", debugMessage)
        })

    /**
     * Enums are stored by name; a null source or layout is stored as a null value, not left out.
     */
    private fun paywall(sku: String, source: String?, paywallType: PaywallType, layoutId: String?, screenMode: UiMode) =
        bundleOf("sku" to sku, "source" to source, "paywall_type" to paywallType.name, "layout" to layoutId, "screen_mode" to screenMode.name)
}
