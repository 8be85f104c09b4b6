/*
 * Shows a premium offer screen driven by a view model. The activity inflates the layout that the
 * view model picks, wires the close, call-to-action, terms and privacy views back to the view
 * model, and then renders its flows. Three coroutines collect the UI state, the countdown text and
 * the events. Every event finishes the screen, and an OpenNewScreen event first starts the
 * activity it names. The layout must be set before any view is looked up, because each ID is
 * resolved in that layout.
 */
package com.telriro.premium

import android.app.Application
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.lifecycleScope
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import com.telriro.premium.base.PremiumViewModel
import com.telriro.premiumhelper.R
import kotlinx.coroutines.launch

/**
 * Adds nothing to PremiumViewModel; it gives viewModels() a concrete class to create.
 */
class PhPremiumViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    PremiumViewModel(application, savedStateHandle)

/**
 * The premium offering (relaunch, one-time offer or start-like-pro, as its PremiumArgs extras say):
 * the offer's price, the call to action that starts the purchase, and close.
 */
class PhPremiumActivity : AppCompatActivity() {
    /**
     * Created lazily on first access and kept across configuration changes by viewModels().
     */
    private val viewModel: PhPremiumViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes from the view model, so it must be set before the lookups below;
        // requireViewById throws if a required view is missing from it.
        setContentView(viewModel.getLayoutResId())
        viewModel.onViewCreated(this)
        val price = requireViewById<TextView>(R.id.ph_price)
        // The strike-through price and the timer are optional: a layout without them yields null,
        // and the safe calls below skip them.
        val strikeThrough = findViewById<TextView?>(R.id.ph_strikethrough_price)
        val cta = requireViewById<TextView>(R.id.ph_cta)
        val timer = findViewById<TextView?>(R.id.ph_timer)
        // The flag is assigned rather than ORed in, so any other paint flags on that view are
        // replaced.
        strikeThrough?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        requireViewById<View>(R.id.ph_close).setOnClickListener { viewModel.onCloseButtonClicked() }
        cta.setOnClickListener { viewModel.onCtaButtonClicked(this) }
        // lifecycleScope collectors run until the activity is destroyed, so they keep collecting
        // while it is stopped.
        lifecycleScope.launch {
            // A StateFlow hands over its current value at once; any state other than Success
            // leaves the views unchanged.
            viewModel.uiState.collect { state ->
                if (state is PremiumUiState.Success) {
                    price.text = state.data.finalPriceText
                    strikeThrough?.text = state.data.strikeThroughPriceText
                    cta.setText(state.data.ctaButtonText)
                    // The links are rebound on each Success, so they open the URLs from the latest
                    // state.
                    requireViewById<View>(R.id.ph_terms).setOnClickListener { openUrl(state.data.termsOfUseUrl) }
                    requireViewById<View>(R.id.ph_privacy).setOnClickListener { openUrl(state.data.privacyPolicyUrl) }
                }
            }
        }
        // With no timer view in the layout, the timer text is dropped.
        lifecycleScope.launch { viewModel.timerState.collect { timer?.text = it } }
        lifecycleScope.launch {
            // Every event closes this screen; for OpenNewScreen the new activity is started before
            // finish() runs.
            viewModel.eventsFlow.collect { event ->
                if (event is PremiumUiEvent.OpenNewScreen) startActivity(Intent(this@PhPremiumActivity, event.activityClass))
                finish()
            }
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when no app can handle the view intent for
     * this URL.
     */
    private fun openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
