/*
 * Collects the app's start-up settings through a Builder. Debug mode is required, test ads default
 * to false, and the main activity defaults to none; build() copies the values into a configuration
 * whose properties are read-only.
 */
package com.telriro.premiumhelper.configuration.appconfig

import android.app.Activity
import android.app.Application

/**
 * What the app tells the library at start: its screens, debug mode and test ads.
 */
class PremiumHelperConfiguration private constructor(
    val isDebugMode: Boolean,
    val useTestAds: Boolean,
    val mainActivityClass: Class<out Activity>?
) {
    /**
     * Always null; neither the constructor nor the Builder sets it.
     */
    val introActivityClass: Class<out Activity>? = null

    class Builder(private val application: Application, private val isDebugMode: Boolean) {
        private var useTestAds = false
        private var mainActivityClass: Class<out Activity>? = null

        fun useTestAds(useTestAds: Boolean) = apply { this.useTestAds = useTestAds }

        /**
         * When unset, PremiumHelper.onIntroFinished only finishes the intro activity.
         */
        fun mainActivityClass(mainActivityClass: Class<out Activity>) = apply { this.mainActivityClass = mainActivityClass }

        /**
         * Each call makes a new configuration from the Builder's current values.
         */
        fun build() = PremiumHelperConfiguration(isDebugMode, useTestAds, mainActivityClass)
    }
}
