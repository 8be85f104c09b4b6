package com.telriro.ads.fullscreen.interstitial.compose

/**
 * Configuration for automatic interstitial ads.
 *
 * Use [excludedRoutes] to exclude specific routes.
 *
 * @property excludedRoutes Routes to exclude from auto interstitials.
 *                          A destination route is compared without its arguments part
 *                          (everything from "/{" on is dropped), e.g. "profile/{id}" matches "profile".
 */
data class AutoInterstitialConfig(val excludedRoutes: List<String>)
