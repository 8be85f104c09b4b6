/*
 * Ad formats, used to tag each reported paid impression.
 */
package com.telriro.ads

enum class AdType { INTERSTITIAL, REWARDED, BANNER, NATIVE }
