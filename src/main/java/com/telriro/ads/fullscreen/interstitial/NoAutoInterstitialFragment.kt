package com.telriro.ads.fullscreen.interstitial

/** Marks a fragment during which no automatic interstitial is shown. */
interface NoAutoInterstitialFragment
