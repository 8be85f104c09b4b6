/*
 * Shows a premium screen built from a server-driven layout and closes it when the view model sends
 * an event. The view model's state flow is collected into Compose, and ContentView draws it.
 * Loading shows a centred spinner. NoLayout finishes the activity. A ready state passes the
 * layout, price text and click handlers to PremiumJsonView. In parallel, a lifecycle-scoped
 * coroutine handles events.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premiumhelper.serverdriven.PremiumJsonView
import kotlinx.coroutines.launch
import timber.log.Timber

/** The premium offering rendered from the configured server-driven layout. */
class ServerDrivenActivity : ComponentActivity() {
    /**
     * The view model is created lazily on first access, using the factory that factoryProducer
     * builds from this activity.
     */
    private val viewModel: ServerDrivenViewModel by viewModels { ServerDrivenViewModel.factoryProducer(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val state by viewModel.uiState.collectAsState()
            ContentView(state)
        }
        // Collection runs until the activity is destroyed and is not paused while the activity is
        // stopped.
        lifecycleScope.launch {
            viewModel.vmDelegate.eventsFlow.collect { event ->
                if (event is PremiumUiEvent.OpenNewScreen) startActivity(Intent(this@ServerDrivenActivity, event.activityClass))
                // This runs for every event, not only OpenNewScreen, so any event ends this
                // screen.
                finish()
            }
        }
    }
}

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
            // Keying on the activity runs finish once rather than on each recomposition. A null
            // activity does nothing.
            LaunchedEffect(activity) {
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
