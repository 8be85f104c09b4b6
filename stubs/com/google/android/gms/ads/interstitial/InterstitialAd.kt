/* Stand-in for AdMob's interstitial ads: see ../AdMob.kt. */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.StandInAds

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class InterstitialAd private constructor() {
    val responseInfo = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
    var onPaidEventListener: OnPaidEventListener? = null
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Each show reports the same fixed paid value here, while AdMob reports what that impression
     * actually earned.
     */
    fun show(activity: Activity) = StandInAds.show(
        activity, fullScreenContentCallback, { onPaidEventListener?.onPaidEvent(AdValue(4_000, "USD")) }, null
    )

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            StandInAds.load({ callback.onAdLoaded(InterstitialAd()) }, callback::onAdFailedToLoad)
    }
}
