package com.telriro.premiumhelper

import android.os.Bundle
import timber.log.Timber

/** The analytics sink: events are logged (no outside service). */
class Analytics {
    fun sendEvent(name: String) = sendEvent(name, Bundle())

    fun sendEvent(name: String, params: Bundle) {
        Timber.tag("Analytics").i("%s %s", name, params)
    }
}
