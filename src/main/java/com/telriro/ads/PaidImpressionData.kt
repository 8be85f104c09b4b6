package com.telriro.ads

import com.applovin.mediation.MaxAd
import com.google.android.gms.ads.AdValue

/** The revenue of one paid ad impression, as its network reports it. */
data class PaidImpressionData(
    val adUnitId: String,
    val adType: AdType,
    val valueMicros: Long,
    val currencyCode: String,
    val network: String
) {
    companion object {
        fun fromAdMob(adUnitId: String, adType: AdType, adValue: AdValue, mediationAdapterClassName: String?) =
            PaidImpressionData(adUnitId, adType, adValue.valueMicros, adValue.currencyCode, mediationAdapterClassName ?: "admob")

        /** AppLovin reports revenue in US dollars. */
        fun fromApplovin(adUnitId: String, adType: AdType, maxAd: MaxAd) =
            PaidImpressionData(adUnitId, adType, Math.round(maxAd.revenue * 1_000_000), "USD", maxAd.networkName)
    }
}
