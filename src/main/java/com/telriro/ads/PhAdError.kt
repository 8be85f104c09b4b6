/*
 * Closed set of ad failures, each with a message; fromThrowable uses the exception's class name
 * when its message is null.
 */
package com.telriro.ads

sealed class PhAdError(val message: String) {
    class LoadAdError(message: String) : PhAdError(message)

    object FullscreenAdNotReady : PhAdError("Fullscreen ad is not ready")

    class Unknown(message: String) : PhAdError(message)

    companion object {
        fun fromThrowable(e: Throwable): PhAdError = Unknown(e.message ?: e.javaClass.simpleName)
    }
}
