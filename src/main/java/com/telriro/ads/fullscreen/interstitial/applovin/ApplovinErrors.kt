/*
 * Maps an AppLovin MaxError to a load error that names its code and message.
 */
package com.telriro.ads.fullscreen.interstitial.applovin

import com.applovin.mediation.MaxError
import com.telriro.ads.PhAdError

val MaxError.mapToPhAdError: PhAdError
    get() = PhAdError.LoadAdError("AppLovin error $code: $message")
