package com.telriro.ads.fullscreen.rewarded

import android.app.Activity
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.FullscreenAdProvider
import kotlinx.coroutines.CoroutineScope

/** Base of the rewarded providers: the reward and the close reach the current request's callback. */
abstract class RewardedProvider<T>(phScope: CoroutineScope) : FullscreenAdProvider<T, RewardedAdRequestCallback>(phScope) {
    override val logPrefix = "[RewardedManager]"

    private var currentCallback: RewardedAdRequestCallback? = null

    fun showRewardedAd(activity: Activity, adUnitId: String, requestCallback: RewardedAdRequestCallback) {
        currentCallback = requestCallback
        // A failed load reaches requestCallback once, as the show's error.
        showFullscreenAd(activity, adUnitId, object : FullscreenAdLoadingCallback {}, requestCallback)
    }

    protected fun onRewardGranted(item: RewardItem) {
        currentCallback?.onRewardGranted(item)
    }

    protected fun onAdClosed(requestCallback: RewardedAdRequestCallback) {
        currentCallback = null
        requestCallback.onClosed()
    }
}
