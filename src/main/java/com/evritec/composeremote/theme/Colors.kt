package com.evritec.composeremote.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.evritec.composeremote.component.parseColor

private val light = lightColorScheme()
private val dark = darkColorScheme()

/**
 * A colour from hex ("#RRGGBB", "#AARRGGBB") or a theme colour name (the Material colour scheme's,
 * light or dark); anything else is Color.Unspecified.
 */
fun String.resolveColor(isDarkTheme: Boolean): Color {
    parseColor()?.let { return it }
    val scheme = if (isDarkTheme) dark else light
    return when (this) {
        "primary" -> scheme.primary
        "onPrimary" -> scheme.onPrimary
        "secondary" -> scheme.secondary
        "onSecondary" -> scheme.onSecondary
        "tertiary" -> scheme.tertiary
        "background" -> scheme.background
        "onBackground" -> scheme.onBackground
        "surface" -> scheme.surface
        "onSurface" -> scheme.onSurface
        "surfaceVariant" -> scheme.surfaceVariant
        "outline" -> scheme.outline
        "error" -> scheme.error
        "onError" -> scheme.onError
        else -> Color.Unspecified
    }
}
