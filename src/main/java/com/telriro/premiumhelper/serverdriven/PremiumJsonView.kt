package com.telriro.premiumhelper.serverdriven

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.component.ProvideClickHandler

/**
 * A server-driven premium screen: the layout gets the offer's price as the variable "price"; its
 * buttons' click ids "close" and "purchase" close the screen and start the purchase.
 */
@Composable
fun PremiumJsonView(
    layoutWithVariables: LayoutWithVariables,
    priceText: String,
    onCloseButtonClick: () -> Unit,
    onCtaButtonClick: (Activity) -> Unit
) {
    val activity = LocalActivity.current
    val onClick: (String) -> Unit = { id ->
        when (id) {
            "close" -> onCloseButtonClick()
            "purchase" -> activity?.let(onCtaButtonClick)
        }
    }
    ProvideClickHandler(onClick) {
        DynamicLayoutWithVariables(
            layoutWithVariables,
            sharedVariables = mapOf("price" to mapOf("value" to priceText)),
            modifier = Modifier.fillMaxSize(),
            onClick = onClick
        )
    }
}
