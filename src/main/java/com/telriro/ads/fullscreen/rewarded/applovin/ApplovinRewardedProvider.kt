/*
 * Loads and shows AppLovin MAX rewarded ads on behalf of the rewarded provider base class. Loading
 * runs in a coroutine on the main dispatcher and suspends until the SDK reports success or failure
 * through a listener. That listener then passes the loaded ad, or null, to onLoadingFinished and
 * notifies the loading callback. Showing puts a second listener on the same ad object, which
 * forwards display, click, close, error and reward events to the request callback and the base
 * class. Each listener ignores the events of the other phase, because setting the show listener
 * replaces the load listener.
 */
package com.telriro.ads.fullscreen.rewarded.applovin

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.applovin.mapToPhAdError
import com.telriro.ads.fullscreen.rewarded.RewardItem
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback
import com.telriro.ads.fullscreen.rewarded.RewardedProvider
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

class ApplovinRewardedProvider(
    phScope: CoroutineScope,
    private val analytics: Analytics,
) : RewardedProvider<MaxRewardedAd>(phScope) {
    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job = phScope.launch(Dispatchers.Main) {
        onLoadingStarted()
        loadingCallback.onLoadingStarted()
        Timber.d("$logPrefix Applovin start ad loading. AdUnitId=$adUnitId")
        suspendCancellableCoroutine { continuation ->
            val currentMaxRewardedAd = MaxRewardedAd.getInstance(adUnitId)
            val callback = buildLoadingCallback(
                activity = activity,
                maxRewardedAd = currentMaxRewardedAd,
                loadingCallback = loadingCallback,
                continuation = continuation
            )
            // The listener is set before loadAd so that the load result cannot arrive with no
            // listener in place.
            currentMaxRewardedAd.setListener(callback)
            currentMaxRewardedAd.loadAd()
        }
    }

    private fun buildLoadingCallback(
        activity: Activity,
        maxRewardedAd: MaxRewardedAd,
        loadingCallback: FullscreenAdLoadingCallback,
        continuation: CancellableContinuation<Unit>
    ) = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            // A result that arrives after the loading job was cancelled is reported as a failure,
            // and onLoadingFinished(null) still ends the loading state. The continuation is not
            // resumed because it is no longer active.
            if (!continuation.isActive) {
                Timber.w("$logPrefix onAdLoaded. Job not active. Return")
                loadingCallback.onLoadingFailed(
                    activity = activity,
                    error = PhAdError.LoadAdError("Loading scope isn't active"),
                )
                onLoadingFinished(null)
                return
            }
            Timber.d("$logPrefix Applovin rewardedAd loaded. AdUnitId=${ad.adUnitId}")
            // The revenue listener is attached only after a successful load, and it tags each paid
            // impression as REWARDED for this ad unit.
            maxRewardedAd.setRevenueListener { maxAd ->
                analytics.onPaidImpression(
                    PaidImpressionData.fromApplovin(ad.adUnitId, AdType.REWARDED, maxAd)
                )
            }
            // The base class receives the ad before the caller hears onLoadingCompleted, and only
            // then does resume let the job finish.
            onLoadingFinished(maxRewardedAd)
            loadingCallback.onLoadingCompleted()
            continuation.resume(Unit)
        }

        override fun onAdLoadFailed(adUnit: String, error: MaxError) {
            if (!continuation.isActive) {
                Timber.d("$logPrefix onAdFailedToLoad. Job not active. Return")
                loadingCallback.onLoadingFailed(
                    activity = activity,
                    error = PhAdError.LoadAdError(
                        message = "Loading scope isn't active"
                    ),
                )
                onLoadingFinished(null)
                return
            }
            Timber.e("$logPrefix Applovin rewarded loading failed. Error - ${error.message}")
            // A failure also resumes with Unit, because the outcome reaches the caller through
            // callbacks and not through the coroutine result.
            onLoadingFinished(null)
            loadingCallback.onLoadingFailed(
                activity = activity,
                PhAdError.LoadAdError(
                    message = error.message
                ),
            )
            continuation.resume(Unit)
        }

        // Show-phase events are not acted on while loading.
        override fun onAdClicked(ad: MaxAd) = Unit

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit

        override fun onAdDisplayed(ad: MaxAd) = Unit

        override fun onAdHidden(ad: MaxAd) = Unit

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) = Unit
    }

    override fun showFullscreenAdInternal(
        activity: Activity,
        rewardedAd: MaxRewardedAd,
        requestCallback: RewardedAdRequestCallback
    ) {
        val callback = buildShowCallback(requestCallback)
        // This replaces the loading listener. The revenue listener set at load time is attached
        // through a separate setter and is not touched here.
        rewardedAd.setListener(callback)
        rewardedAd.showAd(activity)
    }

    private fun buildShowCallback(
        requestCallback: RewardedAdRequestCallback
    ) = object : MaxRewardedAdListener {
        override fun onAdDisplayed(ad: MaxAd) {
            Timber.d("$logPrefix Applovin onAdDisplayed")
            // A display triggers both onStartShow and onImpression, in that order.
            requestCallback.onStartShow()
            requestCallback.onImpression()
        }

        override fun onAdHidden(ad: MaxAd) {
            Timber.d("$logPrefix Applovin onAdHidden")
            // Closing is passed to the base class together with the request callback.
            onAdClosed(requestCallback)
        }

        override fun onAdClicked(ad: MaxAd) {
            Timber.d("$logPrefix Applovin onAdClicked")
            requestCallback.onClick()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            Timber.d("$logPrefix Applovin onAdDisplayFailed. Error code=${error.code}")
            // The MAX error is converted with the mapper from the AppLovin interstitial code.
            requestCallback.onError(error.mapToPhAdError)
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            Timber.d("$logPrefix Applovin onUserRewarded: $reward")
            // The reward's label and amount go to the base class, not straight to requestCallback.
            onRewardGranted(RewardItem(reward.label, reward.amount))
        }

        // Load events are ignored once the ad is being shown.
        override fun onAdLoadFailed(adUnit: String, error: MaxError) = Unit

        override fun onAdLoaded(ad: MaxAd) = Unit
    }
}
