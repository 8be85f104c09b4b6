package com.telriro.premiumhelper.serverdriven.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import com.telriro.premium.base.PremiumUiEvent
import kotlinx.coroutines.launch

/** The premium offering rendered from the configured server-driven layout. */
class ServerDrivenActivity : ComponentActivity() {
    private val viewModel: ServerDrivenViewModel by viewModels { ServerDrivenViewModel.factoryProducer(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val state by viewModel.uiState.collectAsState()
            ContentView(state)
        }
        lifecycleScope.launch {
            viewModel.vmDelegate.eventsFlow.collect { event ->
                if (event is PremiumUiEvent.OpenNewScreen) startActivity(Intent(this@ServerDrivenActivity, event.activityClass))
                finish()
            }
        }
    }
}
