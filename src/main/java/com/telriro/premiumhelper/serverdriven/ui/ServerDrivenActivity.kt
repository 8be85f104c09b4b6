package com.telriro.premiumhelper.serverdriven.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telriro.premiumhelper.serverdriven.PremiumJsonView
import timber.log.Timber

@Composable
internal fun ContentView(state: JsonViewState) {
    when (state) {
        JsonViewState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }

        JsonViewState.NoLayout -> {
            val activity = LocalActivity.current
            // Finishing runs as an effect keyed on the activity, so it happens once when this
            // state is entered rather than on every recomposition; this branch draws nothing
            // meanwhile.
            LaunchedEffect(activity) {
                // Outside an Activity host, nothing finishes and the screen stays empty.
                if (activity != null) {
                    Timber.e("[SERVER_DRIVEN] No layout found for SDU, finishing")
                    activity.finish()
                }
            }
        }

        is JsonViewState.PremiumJsonViewState ->
            PremiumJsonView(
                layoutWithVariables = state.layoutWithVariables,
                priceText = state.priceText,
                onCloseButtonClick = state.onCloseButtonClick,
                onCtaButtonClick = state.onCtaButtonClick,
            )
    }
}
