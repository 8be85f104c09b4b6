/*
 * Loads and shows AdMob interstitials for the shared fullscreen provider base. Loading runs on the
 * main dispatcher in the shared scope. It tells both the base and the caller's callback that
 * loading has started, suspends until AdMob reports success or failure, and then tells both again.
 * Showing wires AdMob's content callbacks to the caller's FullscreenAdRequestCallback and then
 * calls show.
 */
package com.telriro.ads.fullscreen.interstitial.admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.telriro.ads.AdType
import com.telriro.ads.FullscreenAdRequestCallback
import com.telriro.ads.PaidImpressionData
import com.telriro.ads.PhAdError
import com.telriro.ads.fullscreen.FullscreenAdLoadingCallback
import com.telriro.ads.fullscreen.FullscreenAdProvider
import com.telriro.premiumhelper.Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import kotlin.coroutines.resume

/** Interstitials from AdMob, loaded on request and shown once each. */
class AdMobInterstitialProvider(
    phScope: CoroutineScope,
    private val analytics: Analytics
) : FullscreenAdProvider<InterstitialAd, FullscreenAdRequestCallback>(phScope) {
    override val logPrefix = "[InterstitialManager]"

    override suspend fun loadFullscreenAdInternal(
        activity: Activity,
        adUnitId: String,
        loadingCallback: FullscreenAdLoadingCallback
    ): Job = phScope.launch(Dispatchers.Main) {
        onLoadingStarted()
        loadingCallback.onLoadingStarted()
        // Suspends so the job stays active across AdMob's asynchronous callback. The isActive
        // checks skip resuming a continuation that has already been cancelled.
        suspendCancellableCoroutine { continuation ->
            InterstitialAd.load(activity, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    Timber.d("$logPrefix AdMob interstitial loaded. AdUnitId=$adUnitId")
                    // Reports each paid event of this ad to analytics; fromAdMob uses "admob" when
                    // the mediation adapter class name is null.
                    ad.onPaidEventListener = OnPaidEventListener { adValue ->
                        analytics.onPaidImpression(
                            PaidImpressionData.fromAdMob(adUnitId, AdType.INTERSTITIAL, adValue, ad.responseInfo.mediationAdapterClassName)
                        )
                    }
                    // The base hears the result before the caller's callback runs.
                    onLoadingFinished(ad)
                    loadingCallback.onLoadingCompleted()
                    if (continuation.isActive) continuation.resume(Unit)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Timber.e("$logPrefix AdMob interstitial loading failed. Error - ${error.message}")
                    onLoadingFinished(null)
                    // Passes on only AdMob's message, not its code, unlike show failures mapped by
                    // mapToPhAdError.
                    loadingCallback.onLoadingFailed(activity, PhAdError.LoadAdError(error.message))
                    if (continuation.isActive) continuation.resume(Unit)
                }
            })
        }
    }

    override fun showFullscreenAdInternal(activity: Activity, interstitial: InterstitialAd, requestCallback: FullscreenAdRequestCallback) {
        // The callback is set before show so that it receives this showing's events.
        interstitial.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(error: AdError) = requestCallback.onError(error.mapToPhAdError)
            override fun onAdShowedFullScreenContent() = requestCallback.onStartShow()
            override fun onAdImpression() = requestCallback.onImpression()
            override fun onAdClicked() = requestCallback.onClick()
            override fun onAdDismissedFullScreenContent() = requestCallback.onClosed()
        }
        interstitial.show(activity)
    }
}
