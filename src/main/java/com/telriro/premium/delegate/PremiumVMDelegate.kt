/*
 * Drives a premium paywall screen from a coroutine scope. loadOffers fetches an offer for each SKU
 * on the I/O dispatcher, stores the results and publishes a Success state through a StateFlow.
 * purchase runs the billing flow and reports analytics. Both a debug shortcut and a successful
 * purchase end in closeScreen, which picks a one-off navigation event by screen type and sends it
 * on a buffered channel. The impression and the onboarding-success check read the first loaded
 * offer, so loadOffers is expected to run before purchase or closeScreen.
 */
package com.telriro.premium.delegate

import android.app.Activity
import com.telriro.premium.base.PremiumUiEvent
import com.telriro.premium.base.PremiumUiState
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.billing.Offer
import com.telriro.premiumhelper.performance.PurchasesPerformanceTracker
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.getSuccessValue
import com.telriro.premiumhelper.util.theme.UiMode
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import timber.log.Timber

/**
 * A UI Logic Delegate for Premium screens.
 *
 * It handles:
 * * Fetching offers
 * * Managing loading/success states
 * * Processing purchases
 * * Handling navigation after actions (Close or OpenNewScreen)
 */
class PremiumVMDelegate<SS>(
    private val scope: CoroutineScope,
    private val args: PremiumArgs,
    val premiumHelper: PremiumHelper = PremiumHelper.getInstance(),
    private val performanceTracker: PurchasesPerformanceTracker = PurchasesPerformanceTracker.getInstance(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val paywallType: PaywallType = PaywallType.APP_DEFINED,
    val layoutId: String? = null,
    val screenMode: UiMode = UiMode.UNKNOWN
) : PremiumStateOwner<SS> {

    /**
     * The screen names go to the performance tracker and the source values go to analytics; the
     * relaunch name and source share the same text.
     */
    companion object {
        const val SCREEN_NAME_START_LIKE_PRO = "start_like_pro"
        const val SCREEN_NAME_RELAUNCH = "relaunch"
        const val SOURCE_RELAUNCH = "relaunch"
        const val SOURCE_ONBOARDING = "onboarding"
    }

    // --- Internal States ---
    private val _uiState = MutableStateFlow<PremiumUiState<SS>>(PremiumUiState.Loading)
    /**
     * Starts as Loading and changes to Success only when at least one offer loads; nothing here
     * sets any other state.
     */
    override val uiState = _uiState.asStateFlow()

    /**
     * Buffered so trySend in closeScreen does not suspend, and receiveAsFlow hands each event to
     * exactly one collector.
     */
    private val eventChannel = Channel<PremiumUiEvent>(Channel.BUFFERED)
    override val eventsFlow = eventChannel.receiveAsFlow()

    /**
     * Onboarding always reports "onboarding". Otherwise args.source is used, falling back to
     * "relaunch" when it is null; for example, RELAUNCH with a null source gives "relaunch".
     */
    private val source = if (args.screenType == PremiumScreenType.START_LIKE_PRO) SOURCE_ONBOARDING else args.source ?: SOURCE_RELAUNCH

    val screenType: PremiumScreenType = args.screenType
    /**
     * Copy-on-write so other threads can iterate while the I/O coroutine refills it. A reader
     * between clear and addAll sees an empty list.
     */
    private val _offers = CopyOnWriteArrayList<Offer>()

    /**
     * Kept so that a new purchase call cancels the collection still running from the previous one.
     */
    private var purchaseJob: Job? = null

    /**
     * Returns the backing list itself, so a later load changes what earlier readers hold.
     */
    val offers: List<Offer>
        get() = _offers

    /**
     * Fires once per delegate, at construction, before any offers are loaded.
     */
    init {
        if (args.screenType == PremiumScreenType.START_LIKE_PRO) {
            premiumHelper.analytics.onOnboarding()
        }
    }

    /**
     * Loads offers for the SKUs from [skuProvider] and publishes them as UI state.
     */
    fun loadOffers(
        skuProvider: suspend () -> List<String>,
        uiMapper: (List<Offer>) -> SS,
        onOffersLoaded: (suspend () -> Unit)? = null,
    ) {
        // Exceptions are logged and not rethrown, and the end mark in finally runs on success,
        // failure or cancellation alike.
        scope.launch(ioDispatcher) {
            try {
                performanceTracker.onStartLoadOffers()

                val offerScreenName = when (args.screenType) {
                    PremiumScreenType.RELAUNCH -> SCREEN_NAME_RELAUNCH
                    PremiumScreenType.START_LIKE_PRO -> SCREEN_NAME_START_LIKE_PRO
                }
                performanceTracker.setOfferScreenName(offerScreenName)

                val skuIds = skuProvider()

                // Clearing first makes a repeated call replace the list rather than append to it.
                _offers.clear()
                // SKUs are resolved in order, and null results or Failure offers are dropped. For
                // example, SKUs [a, b, c] with b failing give [a, c], so a becomes the initial
                // offer.
                val loadedOffers = skuIds.mapNotNull { sku ->
                    val offer = premiumHelper.getOffer(sku).getSuccessValue()
                    if (offer == null || offer is Offer.Failure) {
                        Timber.e("[PREMIUM_DELEGATE] failed to load offer for sku: $sku")
                        null
                    } else {
                        offer
                    }
                }
                _offers.addAll(loadedOffers)

                // With no offers the state stays Loading and onOffersLoaded is not called.
                if (_offers.isNotEmpty()) {
                    val initialOffer = _offers.first()

                    if (args.screenType == PremiumScreenType.RELAUNCH) {
                        premiumHelper.analytics.onRelaunch(initialOffer.sku)
                    }

                    // uiMapper gets the live list and runs on ioDispatcher, not the main thread.
                    val successState = uiMapper(_offers)
                    _uiState.value = PremiumUiState.Success(successState)

                    premiumHelper.analytics.onPurchaseImpression(
                        initialOffer.sku,
                        source,
                        paywallType,
                        layoutId,
                        screenMode
                    )

                    onOffersLoaded?.invoke()

                } else {
                    Timber.v("[PREMIUM_DELEGATE] no offers fetched")
                }
            } catch (e: Exception) {
                Timber.e(e, "[PREMIUM_DELEGATE] exception")
            } finally {
                performanceTracker.onEndLoadOffers()
            }
        }
    }

    /**
     * Starts the billing flow for the given offer.
     */
    fun purchase(offer: Offer, activity: Activity) {
        premiumHelper.analytics.onPurchaseStarted(source, offer.sku, paywallType, layoutId, screenMode)

        // In debug mode, an empty SKU skips billing and closes at once, after the started event is
        // already logged.
        if (premiumHelper.configuration.isDebugMode && offer.sku.isEmpty()) {
            closeScreen()
            return
        }

        purchaseJob?.cancel()

        purchaseJob = scope.launch {
            // A success event closes the screen. A failure only logs, so collection keeps going
            // and later events are still handled.
            premiumHelper.launchBillingFlow(activity, offer).collect { event ->
                if (event.isSuccess) {
                    // Only the last purchase in the event is reported, with its orderId as the
                    // subscription id; either may be null.
                    val purchase = event.purchases?.lastOrNull()
                    val subscriptionId = purchase?.purchase?.orderId
                    premiumHelper.analytics.onPurchaseSuccess(
                        offer.sku,
                        purchase,
                        subscriptionId,
                        paywallType,
                        layoutId,
                        screenMode
                    )

                    closeScreen()
                } else {
                    premiumHelper.analytics.onPurchaseFailed(
                        offer.sku,
                        event.billingResult.responseCode,
                        event.billingResult.debugMessage,
                        paywallType,
                        layoutId,
                        screenMode
                    )
                }
            }
        }
    }

    /**
     * Centralized navigation logic based on PremiumScreenType.
     */
    fun closeScreen(onCloseAction: (() -> Unit)? = null) {
        // The caller's action runs before any close or navigation event is sent.
        onCloseAction?.invoke()

        when (args.screenType) {
            PremiumScreenType.RELAUNCH -> {
                premiumHelper.relaunchCoordinator.handleRelaunchClose()
                eventChannel.trySend(PremiumUiEvent.CloseScreen)
            }
            PremiumScreenType.START_LIKE_PRO -> {
                // Onboarding is marked complete on every close, whether or not a purchase
                // happened.
                premiumHelper.preferences.setOnboardingComplete()
                // True only when the first offer is Real and has product details; an empty list or
                // a Failure gives false.
                val isSuccess = (offers.firstOrNull() as? Offer.Real)?.productDetails != null
                premiumHelper.analytics.onOnboardingComplete(isSuccess)

                // Goes to the main activity if the intro is done, otherwise to the intro. A null
                // class falls back to a plain close.
                val targetActivityClass = if (premiumHelper.isIntroComplete()) {
                    premiumHelper.configuration.appConfig.mainActivityClass
                } else {
                    premiumHelper.configuration.appConfig.introActivityClass
                }

                if (targetActivityClass != null) {
                    eventChannel.trySend(PremiumUiEvent.OpenNewScreen(targetActivityClass))
                } else {
                    eventChannel.trySend(PremiumUiEvent.CloseScreen)
                }
            }
        }
    }
}
