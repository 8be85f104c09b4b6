/*
 * Tells whether the configuration is in night mode, and checks that the theme's primary text
 * colour contrasts enough with its background.
 */
package com.telriro.premiumhelper.util.theme

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import timber.log.Timber

enum class UiMode { LIGHT, DARK, UNKNOWN }

/**
 * Masks uiMode down to its night bits, so an undefined night mode gives UNKNOWN.
 */
fun Context.getUiMode(): UiMode = when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
    Configuration.UI_MODE_NIGHT_YES -> UiMode.DARK
    Configuration.UI_MODE_NIGHT_NO -> UiMode.LIGHT
    else -> UiMode.UNKNOWN
}

/** Debug check: the theme's text colour must stand out from its window background. */
class RuntimeContrastChecker {
    fun checkThemeContrastValidity(activity: Activity): Boolean {
        val text = themeColor(activity, android.R.attr.textColorPrimary)
        val background = themeColor(activity, android.R.attr.colorBackground)
        // A ratio below 4.5 is logged and returns false; black text on a white background gives 21
        // and passes.
        val ratio = ColorUtils.calculateContrast(text, background)
        if (ratio < 4.5) Timber.e("Theme contrast too low: %.2f", ratio)
        return ratio >= 4.5
    }

    private fun themeColor(activity: Activity, attr: Int): Int {
        val values = activity.obtainStyledAttributes(intArrayOf(attr))
        val color = values.getColor(0, Color.BLACK)
        values.recycle()
        // Forces full alpha because calculateContrast rejects a translucent background; a missing
        // attribute falls back to black.
        return ColorUtils.setAlphaComponent(color, 255)
    }
}
