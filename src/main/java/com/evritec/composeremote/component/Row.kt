/*
 * Renders a Compose Row from a map-based component description. The children,
 * horizontalArrangement and verticalAlignment entries are each read from componentMap and given a
 * default. A "{name}" value is resolved against the component's variables, and the result then
 * goes through withVariables. The names are mapped to Compose Arrangement and Alignment values.
 * The modifier gets scroll handling with two remembered scroll states, and each child map is
 * rendered by DynamicComponent with this RowScope provided.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.getVariable

@Composable
fun Row(
    componentMap: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    // A failure during the lookup is printed and turns into null, so a bad entry is treated like a
    // missing one.
    val children = runCatching { componentMap["children"] }
        .onFailure { println("Error: ${it.message} - children") }
        .getOrNull()
    // A key that is present with a null value stays null, while a missing key becomes an empty
    // list. Both cases end as an empty list at the fallback below.
    val childrenOrDefault = children ?: if (componentMap.containsKey("children")) children else emptyList<Any>()
    // "{name}" values are looked up in the component's variables
    val resolvedChildren = if (childrenOrDefault is String && childrenOrDefault.startsWith("{") && childrenOrDefault.endsWith("}")) {
        val key = childrenOrDefault.substring(1, childrenOrDefault.length - 1)
        // Keys containing "#" go to resolveNestedVariable; other keys go to getVariable. For
        // example, "{items}" gives the key "items", which getVariable looks up, using an empty map
        // when "variables" is not a map.
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? List<Any>)
    } else {
        // A value that is not a List becomes null here and then an empty list.
        childrenOrDefault as? List<Any>
    }
    val list = resolvedChildren ?: emptyList()
    // The third argument is always false, because "children" does not start with "gradient". The
    // result is cast unchecked to a list of child maps.
    val childMaps = withVariables(list, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>

    val horizontalArrangement = runCatching { componentMap["horizontalArrangement"] }
        .onFailure { println("Error: ${it.message} - horizontalArrangement") }
        .getOrNull()
    // The same default pattern applies: a missing key gives "Start", and a null value falls back
    // to "Start" at the next default.
    val horizontalArrangementOrDefault = horizontalArrangement ?: if (componentMap.containsKey("horizontalArrangement")) horizontalArrangement else "Start"
    val resolvedHorizontalArrangement = if (horizontalArrangementOrDefault is String && horizontalArrangementOrDefault.startsWith("{") && horizontalArrangementOrDefault.endsWith("}")) {
        val key = horizontalArrangementOrDefault.substring(1, horizontalArrangementOrDefault.length - 1)
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? String)
    } else {
        horizontalArrangementOrDefault as? String
    }
    val horizontalArrangementName = resolvedHorizontalArrangement ?: "Start"
    val rowArrangement = withVariables(horizontalArrangementName, componentMap, "horizontalArrangement".startsWith("gradient")) as String

    val verticalAlignment = runCatching { componentMap["verticalAlignment"] }
        .onFailure { println("Error: ${it.message} - verticalAlignment") }
        .getOrNull()
    val verticalAlignmentOrDefault = verticalAlignment ?: if (componentMap.containsKey("verticalAlignment")) verticalAlignment else "Top"
    val resolvedVerticalAlignment = if (verticalAlignmentOrDefault is String && verticalAlignmentOrDefault.startsWith("{") && verticalAlignmentOrDefault.endsWith("}")) {
        val key = verticalAlignmentOrDefault.substring(1, verticalAlignmentOrDefault.length - 1)
        val value = if (key.contains("#")) resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, key) else getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), key)
        (value as? String)
    } else {
        verticalAlignmentOrDefault as? String
    }
    val verticalAlignmentName = resolvedVerticalAlignment ?: "Top"
    val rowAlignment = withVariables(verticalAlignmentName, componentMap, "verticalAlignment".startsWith("gradient")) as String
    // Any unrecognised name, such as "Middle", falls back to Arrangement.Start.
    val arrangement = when (rowArrangement) {
        "Start" -> Arrangement.Start
        "End" -> Arrangement.End
        "Center" -> Arrangement.Center
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceAround" -> Arrangement.SpaceAround
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        else -> Arrangement.Start
    }
    // Only Row's vertical alignments are accepted; any other name falls back to Alignment.Top.
    val alignment = when (rowAlignment) {
        "Top" -> Alignment.Top
        "CenterVertically" -> Alignment.CenterVertically
        "Bottom" -> Alignment.Bottom
        else -> Alignment.Top
    }
    // Both scroll states are remembered on every composition, whatever the map says, and scrollMap
    // receives them through lambdas.
    val horizontalScrollState = rememberScrollState()
    val verticalScrollState = rememberScrollState()
    val safeModifier = modifier.map(componentMap)
    val scrollModifier = safeModifier.scrollMap(componentMap, { verticalScrollState }, { horizontalScrollState })
    androidx.compose.foundation.layout.Row(
        horizontalArrangement = arrangement,
        verticalAlignment = alignment,
        modifier = scrollModifier
    ) {
        // Exposes this RowScope to the children through localContainerScope.
        CompositionLocalProvider(localContainerScope provides this) {
            // Children are rendered in list order, and an empty list gives an empty Row.
            for (item in childMaps) {
                DynamicComponent(
                    map = item,
                )
            }
        }
    }
}
