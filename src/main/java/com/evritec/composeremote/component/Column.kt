/*
 * Renders a Compose Column from a map-based component description. It reads children,
 * verticalArrangement and horizontalAlignment from componentMap. Each can be a literal or a
 * "{name}" reference resolved against the map's "variables" entry, and each result is then passed
 * through withVariables. The two string settings are matched against fixed names to pick an
 * Arrangement and an Alignment, with Top and Start as fallbacks. The modifier is built by map and
 * then scrollMap, and each child map is drawn by DynamicComponent inside a scope published through
 * localContainerScope.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.evritec.composeremote.utils.getVariable

/**
 * componentMap holds this component's settings and its variables; modifier is the base that map
 * and scrollMap extend.
 */
@Composable
fun Column(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier,
) {
    val childrenKey = "children"
    val childrenDefault = emptyList<Map<String, Any?>>()

    // A lookup that throws is printed to standard output and treated as a null value, so rendering
    // continues with the default.
    val rawValue = runCatching { componentMap[childrenKey] }
        .onFailure { println("Error: ${it.message} - $childrenKey") }
        .getOrNull()

    // A missing key, a null value, or anything that is not a list after resolution all end in an
    // empty list, so the column draws no children instead of failing.
    val children: List<Map<String, Any?>> = (
            if (rawValue == null && (!componentMap.containsKey(childrenKey))) childrenDefault
            else when (val value = rawValue) {
                is String if value.startsWith("{") && value.endsWith("}") -> {
                    // Strips the surrounding braces, so "{items}" gives "items".
                    val name = value.substring(1, value.lastIndex)
                    // A name containing "#" goes to resolveNestedVariable; any other name goes to
                    // getVariable against the variables map, or against an empty map when that
                    // entry is not a map.
                    when (val resolved = if (name.contains("#")) {
                        @Suppress("UNCHECKED_CAST")
                        resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                    }) {
                        is Number -> when (List::class) {
                            // List::class equals none of these numeric classes, so these branches
                            // are not taken and the resolved value reaches the list cast
                            // unchanged.
                            Float::class -> resolved.toFloat()
                            Double::class -> resolved.toDouble()
                            Int::class -> resolved.toInt()
                            Long::class -> resolved.toLong()
                            else -> resolved
                        }
                        else -> resolved
                    } as? List<Map<String, Any?>>
                }
                else -> when (List::class) {
                    // As above, the else branch returns value unchanged, so a literal list in the
                    // map goes straight to the cast.
                    Float::class -> if (value is Number) value.toFloat() else value
                    Double::class -> if (value is Number) value.toDouble() else value
                    Int::class -> if (value is Number) value.toInt() else value
                    Long::class -> if (value is Number) value.toLong() else value
                    else -> value
                }
            }
            ) as? List<Map<String, Any?>> ?: childrenDefault

    // The gradient flag is always false for "children".
    val childrenResolved = withVariables(children, componentMap, childrenKey.startsWith("gradient")) as List<Map<String, Any>>

    // ## VERTICAL ARRANGEMENT
    val verticalArrangementKey = "verticalArrangement"
    // Used both when the key is missing and when the value cannot be read as a string.
    val verticalArrangementDefault = "Top"
    val verticalArrangementValue = runCatching { componentMap[verticalArrangementKey] }
        .onFailure { println("Error: ${it.message} - $verticalArrangementKey") }
        .getOrNull()

    val resultVerticalArrangement: String = when (verticalArrangementValue) {
        // Both a null value and a missing key end in "Top". The null is replaced by the default at
        // the end of the expression.
        null -> if (componentMap.containsKey(verticalArrangementKey)) null else verticalArrangementDefault
        else -> when (val value = verticalArrangementValue) {
            is String if value.startsWith("{") && value.endsWith("}") -> {
                // Same brace stripping as for children, for example "{align}" gives "align".
                val name = value.substring(1, value.lastIndex)
                when (val resolved = if (name.contains("#")) {
                    @Suppress("UNCHECKED_CAST")
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }) {
                    is Number -> when (String::class) {
                        // String::class matches none of these classes, so a number resolved from a
                        // variable stays a Number, fails the String cast, and the default "Top" is
                        // used.
                        Float::class -> resolved.toFloat().toString()
                        Double::class -> resolved.toDouble().toString()
                        Int::class -> resolved.toInt().toString()
                        Long::class -> resolved.toLong().toString()
                        else -> resolved
                    }
                    else -> resolved
                } as? String
            }
            else -> when (String::class) {
                // Only literal strings survive here; numbers and other types give null and fall
                // back to "Top".
                Float::class -> if (value is Number) value.toFloat().toString() else value as? String
                Double::class -> if (value is Number) value.toDouble().toString() else value as? String
                Int::class -> if (value is Number) value.toInt().toString() else value as? String
                Long::class -> if (value is Number) value.toLong().toString() else value as? String
                else -> value as? String
            }
        }
    } ?: verticalArrangementDefault

    // The cast requires withVariables to return a String for a String input, or this line throws.
    val verticalArrangementName = withVariables(resultVerticalArrangement, componentMap, verticalArrangementKey.startsWith("gradient")) as String

    // ## HORIZONTAL ALIGNMENT
    val horizontalAlignmentKey = "horizontalAlignment"
    val horizontalAlignmentDefault = "Start"
    val horizontalAlignmentValue = runCatching { componentMap[horizontalAlignmentKey] }
        .onFailure { println("Error: ${it.message} - $horizontalAlignmentKey") }
        .getOrNull()

    val resultHorizontalAlignment: String = when (horizontalAlignmentValue) {
        // Same rule as the vertical setting: a null value and a missing key both end in "Start".
        null -> if (componentMap.containsKey(horizontalAlignmentKey)) null else horizontalAlignmentDefault
        else -> when (val value = horizontalAlignmentValue) {
            is String if value.startsWith("{") && value.endsWith("}") -> {
                val name = value.substring(1, value.lastIndex)
                when (val resolved = if (name.contains("#")) {
                    @Suppress("UNCHECKED_CAST")
                    resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, name)
                } else {
                    @Suppress("UNCHECKED_CAST")
                    getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), name)
                }) {
                    is Number -> when (String::class) {
                        Float::class -> resolved.toFloat().toString()
                        Double::class -> resolved.toDouble().toString()
                        Int::class -> resolved.toInt().toString()
                        Long::class -> resolved.toLong().toString()
                        else -> resolved
                    }
                    else -> resolved
                } as? String
            }
            else -> when (String::class) {
                Float::class -> if (value is Number) value.toFloat().toString() else value as? String
                Double::class -> if (value is Number) value.toDouble().toString() else value as? String
                Int::class -> if (value is Number) value.toInt().toString() else value as? String
                Long::class -> if (value is Number) value.toLong().toString() else value as? String
                else -> value as? String
            }
        }
    } ?: horizontalAlignmentDefault

    // The horizontal alignment name goes through withVariables in the same way as the vertical
    // arrangement name.
    val horizontalAlignmentName = withVariables(resultHorizontalAlignment, componentMap, horizontalAlignmentKey.startsWith("gradient")) as String

    // Matching is exact and case-sensitive, so "top" or any other unknown name falls back to
    // Arrangement.Top, the same as the default.
    val verticalArrangementResolve = when(verticalArrangementName) {
        "SpaceAround" -> Arrangement.SpaceAround
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        "Top" -> Arrangement.Top
        "Bottom" -> Arrangement.Bottom
        "Center" -> Arrangement.Center
        else -> Arrangement.Top
    }

    // Only two names change the alignment; "Start", any unknown name and the default all map to
    // Alignment.Start.
    val horizontalAlignmentResolve = when(horizontalAlignmentName) {
        "CenterHorizontally" -> Alignment.CenterHorizontally
        "End" -> Alignment.End
        else -> Alignment.Start
    }

    // Both states are remembered across recompositions and handed to scrollMap as providers, so
    // scroll positions persist while this composable stays in the tree.
    val scrollState = rememberScrollState()
    val lazyState = rememberScrollState()
    // scrollMap is called on the result of map, and its return value is the modifier given to the
    // layout.
    val mod = modifier.map(componentMap)
    val scroll = mod.scrollMap(componentMap, { scrollState }, { lazyState })

    androidx.compose.foundation.layout.Column(
        modifier = scroll,
        verticalArrangement = verticalArrangementResolve,
        horizontalAlignment = horizontalAlignmentResolve,
    ) {
        // Publishes this ColumnScope through localContainerScope so that child components composed
        // below can reach it.
        CompositionLocalProvider(localContainerScope provides this) {
            childrenResolved.forEach {
                // Children are composed in list order, each from its own map.
                DynamicComponent(map = it)
            }
        }
    }
}
