/*
 * Logs through Timber the milliseconds between the start and end of an offer load, labelled with
 * the screen name set meanwhile; one shared instance holds this state for every caller.
 */
package com.telriro.premiumhelper.performance

import android.os.SystemClock
import timber.log.Timber

/** Measures how long a premium screen waits for its offers. */
class PurchasesPerformanceTracker private constructor() {
    private var screenName: String? = null
    private var start = 0L

    fun onStartLoadOffers() {
        start = SystemClock.elapsedRealtime()
    }

    fun setOfferScreenName(name: String) {
        screenName = name
    }

    fun onEndLoadOffers() {
        Timber.d("Offers for %s loaded in %d ms", screenName, SystemClock.elapsedRealtime() - start)
    }

    companion object {
        private val instance = PurchasesPerformanceTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
