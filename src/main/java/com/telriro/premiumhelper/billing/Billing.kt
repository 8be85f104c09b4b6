/*
 * Wraps the Play Store billing service. It queries active purchases once to seed the
 * purchase-status flow, answers offers from the service's price query, and runs a purchase
 * synchronously, returning the result as a one-item flow. A successful purchase turns the status
 * true, and nothing here turns it back to false.
 */
package com.telriro.premiumhelper.billing

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.telriro.premiumhelper.util.PHResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

class ActivePurchase(val purchase: Purchase)

class PurchaseResult(val billingResult: BillingResult, val purchases: List<ActivePurchase>?) {
    /**
     * Only BillingResponseCode.OK counts as success; any other response code, such as a
     * cancellation, does not.
     */
    val isSuccess: Boolean get() = billingResult.responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK
}

/** Offers, purchases and the purchase status, as the store's billing service answers them. */
class Billing(private val service: PlayStoreBilling) {
    private val purchaseStatus = MutableStateFlow(service.queryActivePurchases().isNotEmpty())

    val status: StateFlow<Boolean> get() = purchaseStatus

    /**
     * A null price means no such product, which gives a Failure; a found price becomes a Debug
     * offer holding the sku and that price.
     */
    fun getOffer(sku: String): PHResult<Offer> =
        service.queryPrice(sku)?.let { PHResult.Success(Offer.Debug(sku, it)) }
            ?: PHResult.Failure(IllegalStateException("No product $sku"))

    fun launchBillingFlow(activity: Activity, offer: Offer): Flow<PurchaseResult> {
        val result = service.purchase(activity, offer.sku)
        // The status is set before the flow is returned, so collectors of status see true by the
        // time the result is emitted.
        if (result.isSuccess) purchaseStatus.value = true
        return flowOf(result)
    }
}
