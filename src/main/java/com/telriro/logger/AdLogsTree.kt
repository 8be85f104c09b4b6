/*
 * A Timber tree that forwards only ad manager log messages, recognised by a fixed leading prefix,
 * to the debug data logger in a color chosen by priority; every other message is dropped.
 */
package com.telriro.logger

import android.graphics.Color
import android.util.Log
import com.telriro.premiumhelper.ui.settings.secret.dialog.DebugDataLogger
import timber.log.Timber

class AdLogsTree(private val debugDataLogger: DebugDataLogger) : Timber.Tree() {

    private val adPrefixes = listOf("[InterstitialManager]", "[RewardedManager]", "[NativeAdManager]", "[BannerManager]")

    /**
     * Any other priority is shown in white.
     */
    private val tintColors: Map<Int, Int> = mapOf(
        Log.INFO to Color.YELLOW,
        Log.ERROR to Color.RED
    )

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // The tag and throwable are ignored; only the start of the message decides whether it is
        // kept.
        for(adPrefix in adPrefixes) {
            if(message.startsWith(adPrefix)) {
                debugDataLogger.addAdsLog(message, tintColors.getOrDefault(priority, Color.WHITE))
                break // add only once
            }
        }
    }

}
