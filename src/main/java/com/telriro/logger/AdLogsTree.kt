package com.telriro.logger

import android.graphics.Color
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import timber.log.Timber

class AdLogsTree(private val debugDataLogger: DebugDataLogger) : Timber.Tree() {

    private val adPrefixes = listOf("[InterstitialManager]", "[RewardedManager]", "[NativeAdManager]", "[BannerManager]")

    /**
     * 4 and 6 are Log.INFO and Log.ERROR; any other priority is shown in white.
     */
    private val tintColors: Map<Int, Int> = mapOf(
        4 to Color.YELLOW,
        6 to Color.RED
    )

    /**
     * Only messages starting with an ad manager prefix reach the debug logger; all others are
     * dropped.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        for(adPrefix in adPrefixes) {
            if(message.startsWith(adPrefix)) {
                debugDataLogger.addAdsLog(message, tintColors.getOrDefault(priority, Color.WHITE))
                break // add only once
            }
        }
    }

}
