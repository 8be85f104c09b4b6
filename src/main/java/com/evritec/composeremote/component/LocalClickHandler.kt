/*
 * Supplies a click callback through the composition, so nested components can report a click id
 * without the handler being passed down.
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf

/**
 * Without a provider, clicks are only printed.
 */
val LocalClickHandler = compositionLocalOf<(String) -> Unit> {
    { clickId -> println("Default click handler: $clickId") }
}

@Composable
fun ProvideClickHandler(
    clickHandler: (String) -> Unit,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalClickHandler provides clickHandler) {
        content()
    }
}
