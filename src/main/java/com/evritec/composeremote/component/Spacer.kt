/*
 * Renders a foundation Spacer whose modifier is the given one extended by map(componentMap).
 */
package com.evritec.composeremote.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Spacer(componentMap: Map<String, Any>, modifier: Modifier = Modifier) {
    val modifiers = modifier.map(componentMap)
    androidx.compose.foundation.layout.Spacer(modifiers)
}
