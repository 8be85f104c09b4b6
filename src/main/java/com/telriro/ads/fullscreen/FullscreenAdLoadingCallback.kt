/*
 * Optional load-progress hooks for a fullscreen ad, each a no-op by default.
 */
package com.telriro.ads.fullscreen

import android.app.Activity
import com.telriro.ads.PhAdError

interface FullscreenAdLoadingCallback {
    fun onLoadingStarted() {}

    fun onLoadingCompleted() {}

    fun onLoadingFailed(activity: Activity, error: PhAdError) {}
}
