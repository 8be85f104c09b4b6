package com.telriro.premiumhelper.billing

import com.android.billingclient.api.ProductDetails

/** A product that a premium screen offers. */
sealed class Offer(val sku: String) {
    class Real(val productDetails: ProductDetails) : Offer(productDetails.productId)

    /** An offer whose price is known without the store's product details. */
    class Debug(sku: String, val price: String) : Offer(sku)

    object Failure : Offer("")
}
