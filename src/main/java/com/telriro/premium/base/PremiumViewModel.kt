package com.telriro.premium.base

import android.app.Activity
import android.app.Application
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.telriro.premium.delegate.PremiumArgs
import com.telriro.premium.delegate.PremiumScreenType
import com.telriro.premium.delegate.PremiumStateOwner
import com.telriro.premium.delegate.PremiumVMDelegate
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.util.PaywallType
import com.telriro.premiumhelper.util.PriceFormatter
import com.telriro.premiumhelper.util.theme.RuntimeContrastChecker
import com.telriro.premiumhelper.util.theme.getUiMode
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class PremiumViewModel protected constructor(
    application: Application,
    savedStateHandle: SavedStateHandle,
    protected val premiumOffersCoordinator: PremiumOffersCoordinator = PremiumOffersCoordinator(
        application,
        PriceFormatter(application),
        PremiumHelper.getInstance().configuration
    )
) : AndroidViewModel(application), PremiumStateOwner<PhPremiumUiSuccess> {

    private var timer: CountDownTimer? = null

    /**
     * Lazy and read once, so the SKU list, the UI state and the timer check all see the same value
     * for the life of this ViewModel.
     */
    internal val isOneTimeOfferAvailable: Boolean by lazy {
        PremiumHelper.getInstance().relaunchCoordinator.isOneTimeOfferAvailable
    }

    private val args = PremiumArgs.fromSavedState(savedStateHandle)

    /**
     * Read from the same arguments as vmDelegate, so that getLayoutResId() sees it while
     * vmDelegate is built.
     */
    internal val isStartLikeAPro: Boolean = args.screenType == PremiumScreenType.START_LIKE_PRO

    /**
     * Built during construction, so it calls the open getLayoutResId() before subclass fields and
     * the later properties here are initialized.
     */
    protected val vmDelegate = PremiumVMDelegate<PhPremiumUiSuccess>(
        scope = viewModelScope,
        args = args,
        paywallType = PaywallType.DEFAULT,
        layoutId = application.resources.getResourceName(this.getLayoutResId()),
        screenMode = application.getUiMode()
    )

    private val _timerState = MutableStateFlow<String?>(null)
    val timerState: StateFlow<String?> = _timerState.asStateFlow()

    init {
        vmDelegate.loadOffers(
            skuProvider = {
                premiumOffersCoordinator.getSkuListToFetch(isOneTimeOfferAvailable, isStartLikeAPro)
            },
            uiMapper = { offers ->
                premiumOffersCoordinator.createUiState(offers, isOneTimeOfferAvailable, isStartLikeAPro)
            },
            onOffersLoaded = { handleOffersLoaded() }
        )
    }

    /**
     * Selects the appropriate layout resource based on the current screen type and available offers.
     *
     * @return The resource ID of the layout to be used.
     */
    open fun getLayoutResId(): Int {
        return when {
            isStartLikeAPro -> PremiumHelper.getInstance().configuration.startLikeProLayout
            isOneTimeOfferAvailable -> PremiumHelper.getInstance().configuration.relaunchOneTimeLayout
            else -> PremiumHelper.getInstance().configuration.relaunchLayout
        }
    }

    override val uiState: StateFlow<PremiumUiState<PhPremiumUiSuccess>>
        get() = vmDelegate.uiState

    override val eventsFlow: Flow<PremiumUiEvent>
        get() = vmDelegate.eventsFlow

    /**
     * Performs diagnostic checks (like contrast validation) when the underlying view is ready.
     *
     * @param activity The host activity used for providing window configuration and resources.
     */

    fun onViewCreated(activity: AppCompatActivity) {
        val ph = PremiumHelper.getInstance()
        if (ph.isDebugMode && ph.configuration.get(BuildConfig.PH_ENABLE_CONTRAST_CHECKER)) {
            val contrastChecker = RuntimeContrastChecker()
            contrastChecker.checkThemeContrastValidity(activity)
        }
    }

    /**
     * Triggered after offers have been successfully loaded and mapped to UI state.
     * Starts the one-time offer countdown when that offer is shown.
     */
    private suspend fun handleOffersLoaded() {
        if (isOneTimeOfferAvailable && !isStartLikeAPro) {
            // CountDownTimer delivers its ticks through a Handler on the creating thread's Looper,
            // so it is created on the main thread. This keeps onTick and onFinish there.
            withContext(Dispatchers.Main.immediate) {
                startTimer()
            }
        }
    }

    /**
     * Starts a 24-hour countdown timer for the One-Time Offer special promotion.
     */
    private fun startTimer() {
        // Guards against a second start, so onOneTimeOfferShown() runs at most once while a timer
        // exists.
        if (timer != null) return
        PremiumHelper.getInstance().relaunchCoordinator.onOneTimeOfferShown()

        val startTime = PremiumHelper.getInstance().preferences.oneTimeOfferStartTime
        // The offer lasts 86,400,000 ms from its stored start. If it started 23 h ago, about
        // 3,600,000 ms remain. If the window has already passed, the value is zero or negative,
        // and the timer finishes at once, which closes the screen.
        val relaunchTime = startTime + 24 * 60 * 60 * 1000L
        val millisUntilFinished = relaunchTime - System.currentTimeMillis()

        timer = object : CountDownTimer(millisUntilFinished, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Example: 3,723,000 ms gives 01:02:03. The modulo wraps a full 24 h to 00.
                val hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24
                val minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                val timerText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
                _timerState.value = timerText
            }

            override fun onFinish() {
                // Cleared first, so the cancel in onCleared has nothing left to stop.
                timer = null
                onCloseButtonClicked()
            }
        }.start()
    }

    /**
     * Dispatches a close event.
     */

    open fun onCloseButtonClicked() {
        vmDelegate.closeScreen(onCloseAction = {})
    }

    /**
     * Handles a primary call-to-action button trigger by launching the billing flow
     * for the first loaded offer.
     *
     * @param activity The host activity required to trigger the billing flow.
     */

    fun onCtaButtonClicked(activity: Activity) {
        // Before any offer has loaded, the click is ignored.
        val offer = vmDelegate.offers.firstOrNull() ?: return
        vmDelegate.purchase(offer, activity)
    }

    /**
     * Cancels the running countdown timer when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        // Stops further ticks so that onFinish cannot close the screen after the ViewModel is
        // cleared.
        timer?.cancel()
    }

}
