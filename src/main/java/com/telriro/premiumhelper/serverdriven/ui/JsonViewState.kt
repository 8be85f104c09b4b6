/*
 * A server-driven premium screen is loading, has no layout, or has a layout ready with its price
 * text and button callbacks.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import com.evritec.composeremote.component.LayoutWithVariables

sealed class JsonViewState {
    object Loading : JsonViewState()
    object NoLayout : JsonViewState()

    class PremiumJsonViewState(
        val layoutWithVariables: LayoutWithVariables,
        val priceText: String,
        val onCloseButtonClick: () -> Unit,
        val onCtaButtonClick: (Activity) -> Unit
    ) : JsonViewState()
}
