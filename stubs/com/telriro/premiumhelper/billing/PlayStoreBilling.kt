package com.telriro.premiumhelper.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import org.json.JSONObject

/**
 * Stand-in for the Play Store's billing service, which does not run here. It answers unpaid: no
 * active purchase, and every purchase attempt fails with BILLING_UNAVAILABLE. The products' prices
 * come from assets/billing_products.json ({"sku": "price"}), so premium screens can show their offers.
 */
class PlayStoreBilling(private val context: Context) {
    private val prices: JSONObject by lazy {
        JSONObject(context.assets.open("billing_products.json").bufferedReader().readText())
    }

    fun queryActivePurchases(): List<ActivePurchase> = emptyList()

    fun queryPrice(sku: String): String? = prices.optString(sku).takeIf { it.isNotEmpty() }

    fun purchase(activity: Activity, sku: String): PurchaseResult = PurchaseResult(
        BillingResult.newBuilder()
            .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
            .setDebugMessage("The Play Store's billing service is not available")
            .build(),
        null
    )
}
