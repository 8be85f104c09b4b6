package com.telriro.ads

/** What a caller hears of one fullscreen ad request; override the events of interest. */
open class FullscreenAdRequestCallback {
    open val showAdDelayMillis: Long = 0

    open fun onError(error: PhAdError) {}

    open fun onStartShow() {}

    open fun onImpression() {}

    open fun onClick() {}

    open fun onClosed() {}
}
