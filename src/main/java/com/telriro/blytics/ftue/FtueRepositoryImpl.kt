/*
 * Remembers which named events were already tracked, keeping one boolean per event name in a
 * private preferences file; unknown names read as not tracked.
 */
package com.telriro.blytics.ftue

import android.content.Context
import android.content.SharedPreferences

class FtueRepositoryImpl(context: Context) : FtueRepository {

    private val prefs: SharedPreferences = context.getSharedPreferences("ftue_analytics", Context.MODE_PRIVATE)

    override fun isEventTracked(eventName: String): Boolean {
        return prefs.getBoolean(eventName, false)
    }

    override fun markEventAsTracked(eventName: String) {
        prefs.edit().putBoolean(eventName, true).apply()
    }
}
