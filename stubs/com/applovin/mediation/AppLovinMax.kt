/*
 * Stand-in for the AppLovin MAX SDK (com.applovin.mediation), whose ad server cannot be reached here:
 * the members the app calls, driven like the AdMob stand-in (com.google.android.gms.ads.StandInAds):
 * a load succeeds unless a test sets failLoads, and showing opens the plain "Ad" dialog.
 */
package com.applovin.mediation

interface MaxAd {
    val adUnitId: String
    val revenue: Double
    val networkName: String
}

class MaxError(val code: Int, val message: String)

class MaxReward(val label: String, val amount: Int)

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

interface MaxRewardedAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnit: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
