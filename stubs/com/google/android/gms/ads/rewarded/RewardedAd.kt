/* Stand-in for AdMob's rewarded and interstitial ads: see ../AdMob.kt. */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.StandInAds

class RewardItem(val type: String, val amount: Int)

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: RewardItem)
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class RewardedAd private constructor(val adUnitId: String) {
    val responseInfo = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter")
    var onPaidEventListener: OnPaidEventListener? = null
    var fullScreenContentCallback: FullScreenContentCallback? = null

    /**
     * Every show here grants one fixed reward and paid value; AdMob takes the reward from the
     * unit's settings and reports real earnings.
     */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) = StandInAds.show(
        activity, fullScreenContentCallback,
        { onPaidEventListener?.onPaidEvent(AdValue(12_000, "USD")) },
        { listener.onUserEarnedReward(RewardItem("coins", 1)) }
    )

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            StandInAds.load({ callback.onAdLoaded(RewardedAd(adUnitId)) }, callback::onAdFailedToLoad)
    }
}
