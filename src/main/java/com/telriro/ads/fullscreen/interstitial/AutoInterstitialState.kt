package com.telriro.ads.fullscreen.interstitial

import java.util.concurrent.atomic.AtomicBoolean

class AutoInterstitialState {
    /** True while a happy moment shows its ad, so that no automatic interstitial follows it. */
    val isHappyMomentShowing = AtomicBoolean(false)
}
