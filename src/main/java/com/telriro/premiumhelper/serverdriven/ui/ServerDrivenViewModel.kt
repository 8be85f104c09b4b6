/*
 * Combines premium offer state from a delegate with a server-driven layout to produce one view
 * state for the paywall screen. The delegate is built at construction from saved-state arguments.
 * Collecting its state starts offer loading through the offers coordinator. Each emission is
 * paired with the latest layout. A null layout gives NoLayout; otherwise the result is a
 * PremiumJsonViewState whose close and CTA callbacks route back into the delegate. A companion
 * factory creates instances from the application context and the layout manager held by
 * PremiumHelper.
 */
package com.telriro.premiumhelper.serverdriven.ui

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras

import com.telriro.premium.base.PhPremiumUiSuccess
import com.telriro.premium.base.PremiumOffersCoordinator
import com.telriro.premium.base.PremiumUiState
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.serverdriven.ServerDrivenLayoutManager
import com.telriro.premiumhelper.ui.relaunch.RelaunchCoordinator
import com.telriro.premiumhelper.util.PriceFormatter

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn

import timber.log.Timber

class ServerDrivenViewModel(
    private val application: Application,
    private val savedStateHandle: SavedStateHandle,
    private val layoutManager: ServerDrivenLayoutManager,
    private val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        application,
        PriceFormatter(application),
        PremiumHelper.getInstance().configuration
    ),
    val coordinator: RelaunchCoordinator = PremiumHelper.getInstance().relaunchCoordinator,
    vmDelegateProvider: ServerDrivenVmDelegateProvider = ServerDrivenVmDelegateProvider(
        PremiumHelper.getInstance().configuration,
        application
    )
) : ViewModel() {

    /**
     * Created once per view model with viewModelScope, so the delegate's coroutines end when the
     * view model is cleared; its arguments are restored from the saved state handle.
     */
    val vmDelegate: PremiumVMDelegate<PhPremiumUiSuccess> =
        vmDelegateProvider(viewModelScope, PremiumArgs.fromSavedState(savedStateHandle))

    /**
     * Evaluated once at construction, so the SKU provider and UI mapper lambdas both see the same
     * screen-type flag on every load.
     */
    private val isStartLikeAPro: Boolean = vmDelegate.screenType == PremiumScreenType.START_LIKE_PRO

    /**
     * The coordinator is queried only on the first isOneTimeOfferAvailable call, and that answer
     * is cached for the rest of the view model's life.
     */
    private val oneTimeOfferAvailable: Lazy<Boolean> = lazy {
        coordinator.isOneTimeOfferAvailable
    }

    internal fun isStartLikeAPro() = isStartLikeAPro
    internal fun isOneTimeOfferAvailable() = oneTimeOfferAvailable.value

    init {
        Timber.v("[SERVER_DRIVEN] init, ${hashCode()}")
    }

    /**
     * combine emits only after both flows have produced a value, so Loading stays until both the
     * premium state and the layout have arrived; Eagerly starts collection right away, which makes
     * the onStart hook below fire at construction.
     */
    val uiState: StateFlow<JsonViewState> = combine(
        vmDelegate.uiState
            // Offers are requested as soon as the premium state starts being collected
            .onStart {
                // Both lambdas hand their work to the coordinator, so the delegate does not need
                // to know how SKUs are chosen or how results are mapped.
                vmDelegate.loadOffers(
                    skuProvider = {
                        premiumOffersCoordinator.getSkuListToFetch(false, isStartLikeAPro())
                    },
                    uiMapper = { offersResult ->
                        premiumOffersCoordinator.createUiState(offersResult, false, isStartLikeAPro())
                    }
                )
            },
        layoutManager.layoutState
    ) { phPremiumUiState, layoutWithVariables ->
        Timber.d("[SERVER_DRIVEN] uiState: $phPremiumUiState, layoutState.variables: ${layoutWithVariables?.variables}")

        // When the premium state is anything but Success, such as loading or an error, the price
        // text falls back to an empty string.
        if (layoutWithVariables != null) JsonViewState.PremiumJsonViewState(
            layoutWithVariables = layoutWithVariables,
            priceText = (phPremiumUiState as? PremiumUiState.Success)?.data?.finalPriceText ?: "",
            onCloseButtonClick = {
                vmDelegate.closeScreen()
            },
            onCtaButtonClick = { activity: Activity ->
                val offer = vmDelegate.offers.firstOrNull()
                if (offer != null) {
                    // Only the first offer is purchased; with an empty offer list, the CTA closes
                    // the screen instead.
                    vmDelegate.purchase(offer, activity)
                } else {
                    vmDelegate.closeScreen()
                }
            }
        )
        else JsonViewState.NoLayout
            .also { Timber.w("[SERVER_DRIVEN] layoutState is null") }

    }.stateIn(viewModelScope, SharingStarted.Eagerly, JsonViewState.Loading)

    companion object {
        // create builds a ServerDrivenViewModel whatever modelClass is requested.
        fun factoryProducer(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // The application context is used, so the view model holds no Activity reference.
                val application = context.applicationContext as Application
                val savedStateHandle = extras.createSavedStateHandle()
                // requireNotNull throws IllegalArgumentException if PremiumHelper has no
                // server-driven layout manager.
                return ServerDrivenViewModel(
                    application = application,
                    savedStateHandle = savedStateHandle,
                    requireNotNull(PremiumHelper.getInstance().serverDrivenLayoutManager)
                ) as T
            }
        }
    }
}
