package com.evritec.composeremote.component

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

/** A dark-theme choice made by the caller; null follows the system. */
val localDarkTheme = compositionLocalOf<Boolean?> { null }

@Composable
fun isDarkTheme(): Boolean = localDarkTheme.current ?: isSystemInDarkTheme()

/** The scope (RowScope or ColumnScope) of the container a component sits in, if any. */
val localContainerScope = compositionLocalOf<Any?> { null }

/** "#RRGGBB" or "#AARRGGBB"; null for anything else. */
fun String.parseColor(): Color? {
    val hex = removePrefix("#")
    if (!startsWith("#") || (hex.length != 6 && hex.length != 8)) return null
    val value = hex.toLongOrNull(16) ?: return null
    return Color(if (hex.length == 6) value or 0xFF000000 else value)
}
