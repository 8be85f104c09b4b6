/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads), whose ad server cannot be reached here:
 * the members the app calls. A load succeeds (unless a test sets StandInAds.failLoads), and showing
 * an ad opens a plain "Ad" dialog: its callbacks run in the real order, showed, impression (with a
 * paid event), then on "Watch to the end" the reward, then dismissed; "Close" dismisses without one.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object StandInAds {
    /** Set by a test to make every load fail. */
    @JvmField var failLoads = false

    internal fun load(onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) = Handler(Looper.getMainLooper()).post {
        if (failLoads) onFailed(LoadAdError(3, "No fill")) else onLoaded()
    }

    /** Shows the ad dialog; rewarded ads offer the reward button. */
    internal fun show(activity: Activity, callback: FullScreenContentCallback?, onPaid: () -> Unit, onReward: (() -> Unit)?) {
        val dialog = AlertDialog.Builder(activity).setTitle("Ad").setMessage("A stand-in ad").setCancelable(false)
            .setNegativeButton("Close") { _, _ -> callback?.onAdDismissedFullScreenContent() }
        if (onReward != null) {
            dialog.setPositiveButton("Watch to the end") { _, _ ->
                onReward()
                callback?.onAdDismissedFullScreenContent()
            }
        }
        dialog.show()
        callback?.onAdShowedFullScreenContent()
        callback?.onAdImpression()
        onPaid()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class FullScreenContentCallback {
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

class AdValue(val valueMicros: Long, val currencyCode: String)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class ResponseInfo(val mediationAdapterClassName: String?)

/** A banner: a plain "Ad" box. */
class AdView(context: Context) : FrameLayout(context) {
    var onLoaded: (() -> Unit)? = null

    fun loadAd(request: AdRequest) = StandInAds.load({
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#FFE082"))
        }, LayoutParams(LayoutParams.MATCH_PARENT, (50 * resources.displayMetrics.density).toInt()))
        onLoaded?.invoke()
    }, {})
}
