/*
 * Turns an AdMob error into a load error whose message carries the error code.
 */
package com.telriro.ads.fullscreen.interstitial.admob

import com.google.android.gms.ads.AdError
import com.telriro.ads.PhAdError

val AdError.mapToPhAdError: PhAdError
    get() = PhAdError.LoadAdError("AdMob error $code: $message")
