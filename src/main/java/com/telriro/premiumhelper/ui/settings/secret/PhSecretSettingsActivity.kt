/*
 * Builds a debug screen in code: three buttons forward to the view model, and a text view renders
 * the view model's config state. The state flow is collected in the activity's lifecycle scope,
 * and each emission replaces the whole text, so the view model's latest state is what is shown.
 */
package com.telriro.premiumhelper.ui.settings.secret

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ConfigSource
import com.telriro.premiumhelper.ui.settings.secret.PhSecretSettingsViewModel.ConfigUIState
import kotlinx.coroutines.launch

/** The debug settings: the remote config values that the library holds, and fetching them again. */
class PhSecretSettingsActivity : AppCompatActivity() {
    private val viewModel: PhSecretSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        fun button(title: String, action: () -> Unit) =
            content.addView(Button(this).apply { text = title; setOnClickListener { action() } })
        button("Fetch config server") { viewModel.onFetchRemoteClicked(ConfigSource.Toto) }
        button("Fetch Firebase") { viewModel.onFetchRemoteClicked(ConfigSource.Firebase) }
        button("Show / hide values") { viewModel.onViewHideConfigClicked() }
        val state = TextView(this).apply { setPadding(32, 32, 32, 32) }
        content.addView(state)
        setContentView(ScrollView(this).apply { addView(content) })
        // Collection stops when the lifecycle scope is cancelled, which happens when the activity
        // is destroyed.
        lifecycleScope.launch {
            viewModel.getConfigUIState().collect { state.text = describe(it) }
        }
    }

    private fun describe(state: ConfigUIState): String = when (state) {
        is ConfigUIState.Loading -> "Loading ${state.source}…"
        is ConfigUIState.Error -> "${state.source} failed: ${state.e.message}"
        is ConfigUIState.Success -> buildString {
            // Only a config-server success carries a response time, so only that kind of success
            // gets a heading line.
            if (state is ConfigUIState.TotoSuccess) append("Config server (${state.source}, ${state.responseTime} ms)\n")
            state.params.forEach { item ->
                when (item) {
                    is ConfigListItem.Key -> append("\n").append(item.name).append('\n')
                    is ConfigListItem.Value -> if (state.isConfigVisible) {
                        // A negative weight prints no weight, and a picked value gets a check
                        // mark; a picked value "b" of weight 3 reads "  b (3) ✓".
                        append("  ").append(item.value).append(if (item.weight >= 0) " (${item.weight})" else "")
                            .append(if (item.isPicked) " ✓" else "").append('\n')
                    }
                }
            }
        }
    }
}
