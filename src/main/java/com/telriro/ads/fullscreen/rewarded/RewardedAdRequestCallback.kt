/*
 * Adds a no-op reward hook to the request callback; RewardItem carries the reward's type and
 * amount.
 */
package com.telriro.ads.fullscreen.rewarded

import com.telriro.ads.FullscreenAdRequestCallback

open class RewardedAdRequestCallback : FullscreenAdRequestCallback() {
    open fun onRewardGranted(item: RewardItem) {}
}

data class RewardItem(val type: String, val amount: Int)
