/*
 * Wraps a private SharedPreferences file holding the intro and onboarding flags and the
 * one-time-offer start time.
 */
package com.telriro.premiumhelper

import android.content.Context

/** The library's own stored values. */
class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("premium_helper_data", Context.MODE_PRIVATE)

    fun get(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    /**
     * apply() writes to disk asynchronously, but later reads from this SharedPreferences see the
     * value at once.
     */
    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    var isIntroComplete: Boolean
        get() = get("intro_complete", false)
        set(value) = set("intro_complete", value)

    /**
     * Reads 0 until a start time has been stored.
     */
    var oneTimeOfferStartTime: Long
        get() = prefs.getLong("one_time_offer_start_time", 0L)
        set(value) = prefs.edit().putLong("one_time_offer_start_time", value).apply()

    val isOnboardingComplete: Boolean get() = get("onboarding_complete", false)

    /**
     * Nothing here sets it back to false.
     */
    fun setOnboardingComplete() = set("onboarding_complete", true)
}
