package com.telriro.premiumhelper.ui.relaunch

import com.telriro.premiumhelper.Preferences

/**
 * The one-time offer: available once the user has closed the relaunch screen, for 24 hours from the
 * moment it is first shown, and never to a user who has bought premium.
 */
class RelaunchCoordinator(private val preferences: Preferences, private val hasActivePurchase: () -> Boolean) {

    val isOneTimeOfferAvailable: Boolean
        get() {
            val start = preferences.oneTimeOfferStartTime
            return !hasActivePurchase() && preferences.get(KEY_RELAUNCH_CLOSED, false) &&
                (start == 0L || System.currentTimeMillis() < start + ONE_TIME_OFFER_MILLIS)
        }

    fun onOneTimeOfferShown() {
        if (preferences.oneTimeOfferStartTime == 0L) preferences.oneTimeOfferStartTime = System.currentTimeMillis()
    }

    fun handleRelaunchClose() = preferences.set(KEY_RELAUNCH_CLOSED, true)

    companion object {
        private const val KEY_RELAUNCH_CLOSED = "relaunch_closed"
        const val ONE_TIME_OFFER_MILLIS = 24 * 60 * 60 * 1000L
    }
}
