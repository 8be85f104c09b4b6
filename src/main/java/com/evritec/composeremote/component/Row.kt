package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.getVariable

/**
 * Renders a Row from componentMap. The keys "children", "horizontalArrangement" and
 * "verticalAlignment" may each hold a literal or a "{name}" reference to the component's
 * variables.
 */
@Composable
fun Row(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    val children = runCatching { componentMap["children"] }
        .onFailure { println("Error: ${it.message} - children") }
        .getOrNull()
    val children2 = children ?: if (componentMap.containsKey("children")) children else emptyList<Any>()
    // "{name}" values are looked up in the component's variables
    val result = if (children2 is String && children2.startsWith("{") && children2.endsWith("}")) {
        // Strips the braces, so "{items}" gives the key "items".
        val key = children2.substring(1, children2.length - 1)
        // A key containing "#" is resolved as a nested path. Other keys use getVariable, with an
        // empty map when no variables are given.
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? List<Any>)
    } else {
        children2 as? List<Any>
    }
    val list = result ?: emptyList()
    // The last argument is always false, since "children" does not start with "gradient".
    val children3 = withVariables(list, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>

    val horizontalArrangement = runCatching { componentMap["horizontalArrangement"] }
        .onFailure { println("Error: ${it.message} - horizontalArrangement") }
        .getOrNull()
    val horizontalArrangement2 = horizontalArrangement ?: if (componentMap.containsKey("horizontalArrangement")) horizontalArrangement else "Start"
    val result2 = if (horizontalArrangement2 is String && horizontalArrangement2.startsWith("{") && horizontalArrangement2.endsWith("}")) {
        val key = horizontalArrangement2.substring(1, horizontalArrangement2.length - 1)
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? String)
    } else {
        horizontalArrangement2 as? String
    }
    // A missing, unresolved or non-string value falls back to "Start".
    val str = result2 ?: "Start"
    val rowArrangement = withVariables(str, componentMap, "horizontalArrangement".startsWith("gradient")) as String

    val verticalAlignment = runCatching { componentMap["verticalAlignment"] }
        .onFailure { println("Error: ${it.message} - verticalAlignment") }
        .getOrNull()
    val verticalAlignment2 = verticalAlignment ?: if (componentMap.containsKey("verticalAlignment")) verticalAlignment else "Top"
    val result3 = if (verticalAlignment2 is String && verticalAlignment2.startsWith("{") && verticalAlignment2.endsWith("}")) {
        val key = verticalAlignment2.substring(1, verticalAlignment2.length - 1)
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? String)
    } else {
        verticalAlignment2 as? String
    }
    val str2 = result3 ?: "Top"
    val verticalAlignment3 = withVariables(str2, componentMap, "verticalAlignment".startsWith("gradient")) as String
    // Unknown names fall back to Start, so a misspelled value still renders.
    val horizontalArrangement3 = when (rowArrangement) {
        "Start" -> Arrangement.Start
        "End" -> Arrangement.End
        "Center" -> Arrangement.Center
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceAround" -> Arrangement.SpaceAround
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Start
    }
    val verticalAlignment4 = when (verticalAlignment3) {
        "Top" -> Alignment.Top
        "CenterVertically" -> Alignment.CenterVertically
        "Bottom" -> Alignment.Bottom
        else -> Alignment.Top
    }
    // Both scroll states are remembered on every composition, whether or not scrolling is
    // configured.
    val horizontalScrollState = rememberScrollState()
    val verticalScrollState = rememberScrollState()
    val safeModifier = modifier.map(componentMap)
    val scrollModifier = safeModifier.scrollMap(componentMap, { verticalScrollState }, { horizontalScrollState })
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = horizontalArrangement3,
        verticalAlignment = verticalAlignment4,
        modifier = scrollModifier
    ) {
        // Exposes this RowScope to the children through localContainerScope.
        CompositionLocalProvider(localContainerScope provides this) {
            for (item in children3) {
                DynamicComponent(
                    map = item,
                )
            }
        }
    }
}
