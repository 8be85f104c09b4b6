/*
 * Renders one component description as a Compose Box. The "children" and "contentAlignment"
 * entries are each read from componentMap, and a braced "{name}" string is resolved against the
 * map's "variables" entry. Each value then passes through withVariables. The alignment name is
 * turned into an Alignment. The modifier is extended by map and scrollMap, and every child map is
 * rendered through DynamicComponent.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.getVariable

@Composable
fun Box(componentMap: Map<String, Any?>, modifier: Modifier = Modifier) {
    // A missing "children" key defaults to an empty list. A key present with a null value yields
    // null here, which later also ends as an empty list.
    val childrenData = runCatching {
        componentMap["children"]
    }.fold(
        onSuccess = {
            it
                ?: run {
                    if (!componentMap.containsKey("children")) emptyList<String>() else null
                }
        },
        onFailure = {
            println("Error: ${it.message} - children")
            if (!componentMap.containsKey("children")) emptyList<String>() else null
        }
    ).let {

        // "{name}" refers to a layout variable
        if (it is String && it.startsWith("{") && it.endsWith("}")) {
            // Strips the braces, so "{items}" gives the name "items".
            val varName = it.substring(1, it.lastIndex)
            // Names containing "#", such as "a#b", go to resolveNestedVariable. Other names go to
            // getVariable, with an empty map when "variables" is absent or not a map.
            val resolvedValue = if (varName.contains("#")) {
                resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varName)
            } else {
                getVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), varName)
            }

            // The subject is List::class, so only the else branch can match. A resolved value that
            // is not a List becomes an empty list.
            when (List::class) {
                Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() else resolvedValue as? List<*>
                Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() else resolvedValue as? List<*>
                Int::class -> if (resolvedValue is Number) resolvedValue.toInt() else resolvedValue as? List<*>
                Long::class -> if (resolvedValue is Number) resolvedValue.toLong() else resolvedValue as? List<*>
                else -> resolvedValue as? List<*>
            } ?: emptyList<String>()
        } else {
            when (List::class) {
                Float::class -> if (it is Number) it.toFloat() else it as? List<*>
                Double::class -> if (it is Number) it.toDouble() else it as? List<*>
                Int::class -> if (it is Number) it.toInt() else it as? List<*>
                Long::class -> if (it is Number) it.toLong() else it as? List<*>
                else -> it as? List<*>
            } ?: emptyList<String>()
        }
    }

    // The third argument evaluates to false, because "children" does not start with "gradient".
    val childrenValue = withVariables(childrenData, componentMap, "children".startsWith("gradient")) as List<Map<String, Any>>
    // Follows the same lookup as children, but a missing key defaults to "Center".
    val contentAlignmentData = runCatching {
        componentMap["contentAlignment"]
    }.fold(
        onSuccess = {
            it
                ?: run {
                    if (!componentMap.containsKey("contentAlignment")) "Center" else null
                }
        },
        onFailure = {
            println("Error: ${it.message} - contentAlignment")
            if (!componentMap.containsKey("contentAlignment")) "Center" else null
        }
    ).let {

        if (it is String && it.startsWith("{") && it.endsWith("}")) {
            val varName = it.substring(1, it.lastIndex)
            val resolvedValue = if (varName.contains("#")) {
                resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, varName)
            } else {
                getVariable(componentMap["variables"] as? Map<String, Any> ?: emptyMap(), varName)
            }

            // Only the else branch matches here, so a non-String value falls back to "Center".
            when (String::class) {
                Float::class -> if (resolvedValue is Number) resolvedValue.toFloat() else resolvedValue as? String
                Double::class -> if (resolvedValue is Number) resolvedValue.toDouble() else resolvedValue as? String
                Int::class -> if (resolvedValue is Number) resolvedValue.toInt() else resolvedValue as? String
                Long::class -> if (resolvedValue is Number) resolvedValue.toLong() else resolvedValue as? String
                else -> resolvedValue as? String
            } ?: "Center"
        } else {
            when (String::class) {
                Float::class -> if (it is Number) it.toFloat() else it as? String
                Double::class -> if (it is Number) it.toDouble() else it as? String
                Int::class -> if (it is Number) it.toInt() else it as? String
                Long::class -> if (it is Number) it.toLong() else it as? String
                else -> it as? String
            } ?: "Center"
        }
    }

    // The third argument is false here as well.
    val contentAlignmentValue = withVariables(contentAlignmentData, componentMap, "contentAlignment".startsWith("gradient")) as String
    // Any name outside the nine listed, including one with different letter case, falls back to
    // Alignment.Center.
    val contentAlignmentSafe = when (contentAlignmentValue) {
        "TopStart" -> Alignment.TopStart
        "TopCenter" -> Alignment.TopCenter
        "TopEnd" -> Alignment.TopEnd
        "CenterStart" -> Alignment.CenterStart
        "Center" -> Alignment.Center
        "CenterEnd" -> Alignment.CenterEnd
        "BottomStart" -> Alignment.BottomStart
        "BottomCenter" -> Alignment.BottomCenter
        "BottomEnd" -> Alignment.BottomEnd

        else -> Alignment.Center
    }

    // Both scroll states are remembered across recompositions. They are handed to scrollMap as
    // lambdas, so each axis keeps its own position.
    val columnScrollState = rememberScrollState()
    val rowScrollState = rememberScrollState()

    // map is applied to the modifier before scrollMap. Both read their settings from the same
    // componentMap.
    Box(
        modifier = modifier
            .map(componentMap)
            .scrollMap(componentMap, { columnScrollState }, { rowScrollState }),
        contentAlignment = contentAlignmentSafe
    ) {
        // Children are composed in list order, so later entries are drawn above earlier ones
        // inside the Box.
        childrenValue?.forEach {
            DynamicComponent(it)
        }
    }
}
