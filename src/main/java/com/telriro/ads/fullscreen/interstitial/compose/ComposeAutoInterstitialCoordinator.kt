package com.telriro.ads.fullscreen.interstitial.compose

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.telriro.ads.fullscreen.interstitial.AutoInterstitialState
import com.telriro.premiumhelper.BuildConfig
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.configuration.Configuration
import timber.log.Timber

/**
 * Coordinator that manages automatic interstitial ad display for compose navigation.
 *
 * This class handles:
 * - Registration and unregistration of [NavController] destination listeners
 * - Logic to determine if an interstitial should be shown based on [AutoInterstitialConfig]
 * - Skipping interstitials during specific states (e.g. when "Happy Moment" dialog is showing)
 *
 * @param configuration The global remote or local configuration.
 * @param autoInterstitialState State for tracking if Happy Moment dialog is showing.
 * @param onShowInterstitial Callback to show the interstitial ad.
 */
class ComposeAutoInterstitialCoordinator(
    private val configuration: Configuration,
    private val autoInterstitialState: AutoInterstitialState,
    private val onShowInterstitial: (Activity) -> Unit,
) {
    private var previousDestination: NavDestination? = null
    private val listeners =
        mutableMapOf<
            NavController,
            Pair<NavController.OnDestinationChangedListener, AutoInterstitialConfig>,
        >()

    /**
     * Flag to skip the next destination change without showing interstitial.
     * Set it to `true` before navigation if you want to suppress it once.
     */
    var skipNextDestination = false

    /**
     * Registers a [NavController] for automatic interstitial tracking.
     *
     * Does nothing if the user has an active purchase, auto interstitials are disabled
     * or the controller is already registered.
     *
     * @param navController The NavController to track.
     * @param config Configuration specifying which routes to exclude.
     */
    fun register(
        navController: NavController,
        config: AutoInterstitialConfig,
    ) {
        // These are checked only at registration. A purchase made later does not remove an
        // existing listener.
        if (PremiumHelper.getInstance().hasActivePurchase() ||
            !configuration.get(BuildConfig.PH_AUTO_INTERSTITIALS_ENABLED) ||
            listeners.containsKey(navController)
        ) {
            return
        }

        val listener =
            NavController.OnDestinationChangedListener { controller, destination, _ ->
                handleDestinationChange(controller, destination)
                // Recorded only after the check, so handleDestinationChange compares against the
                // prior destination. The field is shared by every registered controller.
                previousDestination = destination
            }

        navController.addOnDestinationChangedListener(listener)
        // Keying by controller keeps a second register call from adding a duplicate listener.
        listeners[navController] = listener to config
    }

    /**
     * Unregisters a [NavController] from automatic interstitial tracking.
     *
     * @param navController The NavController to unregister.
     */
    fun unregister(navController: NavController) {
        // Unregistering a controller that was never registered does nothing.
        listeners[navController]?.let { (listener, _) ->
            navController.removeOnDestinationChangedListener(listener)
            listeners.remove(navController)
        }
    }

    private fun handleDestinationChange(
        controller: NavController,
        destination: NavDestination,
    ) {
        val previous = previousDestination
        // The first destination seen after creation never triggers an interstitial.
        if (previous == null) {
            Timber.tag(TAG).v("NavigationAutoInterstitial: Ignored. Initial compose destination.")
            return
        }
        if (previous == destination) {
            Timber.tag(TAG).v("NavigationAutoInterstitial: Ignored. Destination is the same.")
            return
        }
        if (isAutoInterstitialIgnored(controller, destination)) {
            Timber.tag(TAG).v("NavigationAutoInterstitial: $destination is ignored.")
            return
        }
        val activity = getActivity(controller)
        if (activity != null) {
            onShowInterstitial(activity)
        } else {
            Timber.tag(TAG).v("NavigationAutoInterstitial: Ignored. Activity is null")
        }
    }

    private fun isAutoInterstitialIgnored(
        navController: NavController,
        destination: NavDestination,
    ): Boolean {
        val excludedRoutes = listeners[navController]?.second?.excludedRoutes ?: emptyList()
        // A route like "profile/{id}" is compared as "profile". A destination with a null route
        // never matches an exclusion.
        if (excludedRoutes.contains(destination.route?.normalizeRoute())) {
            Timber.tag(TAG).v("NavigationAutoInterstitial: $destination is ignored.")
            return true
        }
        // Exclusions are checked first, so an excluded destination does not use up
        // skipNextDestination.
        if (checkActivityIgnoreBySkipping()) {
            Timber.tag(TAG).v("NavigationAutoInterstitial: $destination is ignored by skipping.")
            return true
        }
        return false
    }

    private fun String.normalizeRoute(): String = substringBefore("/{")

    private fun checkActivityIgnoreBySkipping(): Boolean {
        val activityShouldBeSkipped = skipNextDestination
        val interstitialWouldShowOnHappyMoment = autoInterstitialState.isHappyMomentShowing.get()

        // The flag is cleared on every non-excluded change, whether or not it caused this skip. It
        // suppresses exactly one change.
        skipNextDestination = false
        val shouldSkip = activityShouldBeSkipped || interstitialWouldShowOnHappyMoment
        if (shouldSkip) {
            Timber.tag(TAG).v(
                "Skipping interstitial because of 'skipNextDestination' " +
                    "activity=$activityShouldBeSkipped " +
                    "happyMoment=${autoInterstitialState.isHappyMomentShowing.get()}",
            )
        }
        return shouldSkip
    }

    /**
     * A context that is not itself an Activity gives null, so nothing is shown.
     */
    private fun getActivity(navController: NavController): Activity? = navController.context as? Activity

    companion object {
        private const val TAG = "ComposeAutoInterstitialCoordinator"
    }
}
