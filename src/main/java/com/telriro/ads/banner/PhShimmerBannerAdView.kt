/*
 * Hosts one AdMob banner and paints an animated shimmer behind it while the banner loads. The
 * first attach starts the animation, then adds and loads the AdView; the load callback stops the
 * animation and ends the shimmer drawing. Users with an active purchase get neither ad nor
 * shimmer, which is checked on attach and on each draw.
 */
package com.telriro.ads.banner

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.telriro.premiumhelper.PremiumHelper

/**
 * A banner ad that shows a shimmer (baseColor with a moving highlightColor band) until the banner has
 * loaded. A user with an active purchase sees nothing.
 */
class PhShimmerBannerAdView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    private val baseColor: Int,
    private val highlightColor: Int,
    val type: BannerType
) : FrameLayout(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private var shimmer = 0f
    private var loaded = false
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { shimmer = it.animatedValue as Float; invalidate() }
    }

    init {
        setWillNotDraw(false)
        // Reserves room before the ad arrives, with dp converted to pixels.
        minimumHeight = (if (type == BannerType.MEDIUM_RECTANGLE) 250 else 50).times(resources.displayMetrics.density).toInt()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A child means the banner was added on an earlier attach, so attaching again doesn't load
        // a second one.
        if (PremiumHelper.getInstance().hasActivePurchase() || childCount > 0) return
        animator.start()
        addView(AdView(context).apply {
            onLoaded = {
                loaded = true
                animator.cancel()
                invalidate()
            }
            loadAd(AdRequest.Builder().build())
        })
    }

    override fun onDetachedFromWindow() {
        animator.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (loaded || PremiumHelper.getInstance().hasActivePurchase()) return
        val x = shimmer * width
        // The bright band is a third of the width wide and ends at x, which sweeps from 0 to the
        // full width; at shimmer 0.5 on 900 px it spans 150 to 450. CLAMP keeps baseColor on
        // either side of the band.
        paint.shader = LinearGradient(x - width / 3f, 0f, x, 0f, intArrayOf(baseColor, highlightColor, baseColor), null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
