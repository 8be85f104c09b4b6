/*
 * Loads and shows AdMob rewarded ads for the shared rewarded-provider base class. Loading runs as
 * a coroutine on the main dispatcher in the provider scope. It tells both the base class and the
 * caller's callback that loading started, then suspends until AdMob's load callback resumes it.
 * That callback passes the ad, or null, to onLoadingFinished and reports success or failure to the
 * caller. Showing first attaches a full-screen callback that relays lifecycle events to the
 * request callback, then shows the ad and sends any earned reward to onRewardGranted.
 */
package com.telriro.ads.fullscreen.rewarded.admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.telriro.ads.AdType
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.interstitial.admob.mapToPhAdError
import com.telriro.ads.fullscreen.rewarded.RewardItem
import com.telriro.ads.fullscreen.rewarded.RewardedAdRequestCallback
import com.telriro.ads.fullscreen.rewarded.RewardedProvider
import com.telriro.premiumhelper.Analytics
import com.telriro.premiumhelper.configuration.Configuration
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

class AdMobRewardedProvider(
    phScope: CoroutineScope,
    private val configuration: Configuration,
    private val analytics: Analytics
) : RewardedProvider<RewardedAd>(phScope) {

    /**
     * The returned Job completes only when the load callback resumes the continuation. Cancelling
     * the Job ends the suspension early, so a later AdMob callback finds the continuation
     * inactive.
     */
    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job = phScope.launch(Dispatchers.Main) {
        onLoadingStarted()
        loadingCallback.onLoadingStarted()

        Timber.d("$logPrefix AdMob start ad loading. AdUnitId=$adUnitId")

        // Suspends until the load callback reports success or failure
        suspendCancellableCoroutine { continuation ->

            val adRequest = AdRequest.Builder().build()
            // The continuation is handed to the callback so that only AdMob's result decides when
            // the coroutine continues.
            val adLoadCallback = buildLoadingCallback(activity, adUnitId, loadingCallback, continuation)
            RewardedAd.load(
                activity,
                adUnitId,
                adRequest,
                adLoadCallback
            )
        }
    }

    /**
     * On each path, success, failure or cancelled job, the callback calls onLoadingFinished once
     * and notifies loadingCallback once. It resumes the continuation only while it is still
     * active.
     */
    private fun buildLoadingCallback(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback,
        continuation: CancellableContinuation<Unit>
    ) = object : RewardedAdLoadCallback() {

        override fun onAdLoaded(ad: RewardedAd) {
            // A load that finishes after cancellation is dropped: the caller gets a load error,
            // the base class gets null, and nothing is resumed because the continuation has
            // already ended.
            if (!continuation.isActive) {
                Timber.w("$logPrefix onAdLoaded. Job not active. Return")

                val adError = PhAdError.LoadAdError("Loading scope isn't active")
                loadingCallback.onLoadingFailed(activity, adError)
                onLoadingFinished(null)
                return
            }
            Timber.d("$logPrefix AdMob rewardedAd loaded. AdUnitId=${ad.adUnitId}")

            // Paid events are reported under the adUnitId passed to load, not ad.adUnitId. The
            // report also carries the mediation adapter class name from the ad's response info.
            ad.onPaidEventListener = OnPaidEventListener { adValue ->
                val data = PaidImpressionData.fromAdMob(
                    adUnitId,
                    AdType.REWARDED,
                    adValue,
                    ad.responseInfo.mediationAdapterClassName
                )
                analytics.onPaidImpression(data)
            }

            // The base class receives the ad before the caller hears that loading completed, and
            // the coroutine resumes last.
            onLoadingFinished(ad)
            loadingCallback.onLoadingCompleted()
            continuation.resume(Unit)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            // This mirrors the inactive branch in onAdLoaded: a load that is no longer active
            // still reports failure and hands null to the base class.
            if (!continuation.isActive) {
                Timber.d("$logPrefix onAdFailedToLoad. Job not active. Return")
                val adError = PhAdError.LoadAdError("Loading scope isn't active")
                loadingCallback.onLoadingFailed(activity, adError)
                onLoadingFinished(null)
                return
            }
            Timber.e("$logPrefix AdMob rewardedAd loading failed. Error - ${error.message}")

            onLoadingFinished(null)
            // Only AdMob's error message is carried into the PhAdError, so its error code does not
            // reach the caller.
            loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))
            continuation.resume(Unit)
        }
    }

    override fun showFullscreenAdInternal(
        activity: Activity,
        rewardedAd: RewardedAd,
        requestCallback: RewardedAdRequestCallback
    ) {
        // The callback is set before show() is called, so events raised while the ad is showing
        // reach requestCallback.
        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Timber.d("$logPrefix AdMob onAdFailedToShowFullScreenContent. Error code=${error.code}")
                requestCallback.onError(error.mapToPhAdError)
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d("$logPrefix AdMob onAdShowedFullScreenContent")
                requestCallback.onStartShow()
            }

            override fun onAdDismissedFullScreenContent() {
                Timber.d("$logPrefix AdMob onAdDismissedFullScreenContent")
                // Dismissal goes through the base class's onAdClosed instead of straight to
                // requestCallback.
                onAdClosed(requestCallback)
            }

            override fun onAdImpression() {
                Timber.d("$logPrefix AdMob onAdImpression")
                requestCallback.onImpression()
            }

            override fun onAdClicked() {
                Timber.d("$logPrefix AdMob onAdClicked")
                requestCallback.onClick()
            }
        }
        // The reward's type and amount are copied into a RewardItem for the base class.
        // requestCallback is not told about the reward here.
        rewardedAd.show(activity) {
            Timber.d("$logPrefix AdMob onUserEarnedReward")
            onRewardGranted(RewardItem(it.type, it.amount))
        }
    }
}
