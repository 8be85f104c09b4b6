/* Stand-in for AppLovin MAX rewarded ads: see ../AppLovinMax.kt. */
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.StandInAds

class MaxRewardedAd private constructor(override val adUnitId: String) : MaxAd {
    /**
     * Revenue is fixed at 0.015 here, whereas the MAX SDK reports the revenue of each ad actually
     * shown.
     */
    override val revenue = 0.015
    override val networkName = "AppLovin"
    private var listener: MaxRewardedAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null

    fun setListener(listener: MaxRewardedAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() = StandInAds.load({ listener?.onAdLoaded(this) }, { listener?.onAdLoadFailed(adUnitId, MaxError(it.code, it.message)) })

    fun showAd(activity: Activity) = StandInAds.show(activity, object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            listener?.onAdDisplayed(this@MaxRewardedAd)
        }

        override fun onAdDismissedFullScreenContent() {
            listener?.onAdHidden(this@MaxRewardedAd)
        }
    }, { revenueListener?.onAdRevenuePaid(this) }, { listener?.onUserRewarded(this, MaxReward("coins", 1)) })

    companion object {
        private val instances = mutableMapOf<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}
