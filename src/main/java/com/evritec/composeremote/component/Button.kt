/*
 * Renders a button described by a loosely typed property map, as parsed from a remote layout
 * description. A private resolver reads each property, replaces "{name}" values with entries from
 * the map's "variables", coerces numbers to the requested type and falls back to a default. The
 * Button composable maps the resolved strings onto shapes, arrangements and theme colours, then
 * hands them to the unstyled library's Button. Clicks forward the "onClick" string to the click
 * handler taken from the composition, and each child map is rendered as another dynamic component.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.composeunstyled.Button

import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.getVariable

// Reads a property, resolving "{name}" references against the map's "variables" and falling back to the default
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> Map<String, Any?>.resolve(key: String, default: T? = null): Any? {
    // A lookup that throws is logged and treated as a missing value instead of stopping the
    // render.
    var value = runCatching { this[key] }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
    // The default is applied here only when the key is absent. An explicit null still ends at the
    // default through the fallback on the return line.
    if (value == null && !containsKey(key)) {
        value = default
    }
    val resolved = if (value is String && value.startsWith("{") && value.endsWith("}")) {
        // Strips the surrounding braces, so "{theme#primary}" yields "theme#primary", which takes
        // the nested branch.
        val variableName = value.substring(1, value.lastIndex)
        val variable = if (variableName.contains("#")) {
            resolveNestedVariable(this["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable((this["variables"] as? Map<String, Any?>) ?: emptyMap(), variableName)
        }
        variable.castTo<T>()
    } else {
        value.castTo<T>()
    }
    // The fallback default also goes through withVariables. Keys such as "gradientColors" set its
    // gradient flag.
    return (resolved ?: default)?.let { withVariables(it, this, key.startsWith("gradient")) }
}

// Numbers are converted to the requested numeric type, anything else must already have that type
private inline fun <reified T : Any> Any?.castTo(): T? = when (T::class) {
    // JSON numbers can arrive as Int or Double, so 8 requested as Float becomes 8f rather than
    // failing the safe cast.
    Float::class -> if (this is Number) toFloat() as T else this as? T
    Double::class -> if (this is Number) toDouble() as T else this as? T
    Int::class -> if (this is Number) toInt() as T else this as? T
    Long::class -> if (this is Number) toLong() as T else this as? T
    else -> this as? T
}

/**
 * Nulls from resolve are allowed only where the cast is nullable. Every non-null cast here has a
 * default to back it.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun Button(componentMap: Map<String, Any>, modifier: Modifier = Modifier) {
    val onClick = componentMap.resolve<String>("onClick") as String?
    val enabled = componentMap.resolve<Boolean>("enabled", true) as Boolean

    val backgroundColorName = componentMap.resolve<String>("backgroundColor") as String?
    val contentColorName = componentMap.resolve<String>("contentColor") as String?
    val borderColorName = componentMap.resolve<String>("borderColor") as String?
    val borderWidth = componentMap.resolve<Float>("borderWidth", 0f) as Float
    val borderShape = componentMap.resolve<String>("shape", "Rectangle") as String
    val cornerRadius = componentMap.resolve<Float>("cornerRadius", 8f) as Float
    val horizontalArrangementName = componentMap.resolve<String>("horizontalArrangement", "Center") as String
    val verticalArrangement = componentMap.resolve<String>("verticalAlignment", "CenterVertically") as String
    // Each entry is expected to be a component map of its own, rendered in order inside the
    // button.
    val children = componentMap.resolve<List<*>>("children", emptyList<Any>()) as List<Map<String, Any>>
    // Missing sides default one by one, so {"start": 4} gives 4, 12, 16, 12. Variables in this
    // nested map resolve against its own "variables" entry, not the parent's.
    val contentPadding = (componentMap.resolve<Map<*, *>>("contentPadding") as Map<String, Any?>?)?.let { paddingMap ->
        PaddingValues(
            start = (paddingMap.resolve<Float>("start", 16f) as Float).dp,
            top = (paddingMap.resolve<Float>("top", 12f) as Float).dp,
            end = (paddingMap.resolve<Float>("end", 16f) as Float).dp,
            bottom = (paddingMap.resolve<Float>("bottom", 12f) as Float).dp
        )
    } ?: PaddingValues(16.dp, 12.dp)

    val isDarkTheme = isDarkTheme()
    // A colour name is resolved only when one was given. A missing name becomes Color.Unspecified
    // when the button is built.
    val backgroundColor = backgroundColorName?.resolveColor(isDarkTheme)
    val contentColor = contentColorName?.resolveColor(isDarkTheme)
    val borderColor = borderColorName?.resolveColor(isDarkTheme)

    // cornerRadius matters only for "RoundedCorner". Unknown names fall back to a rectangle.
    val shape = when (borderShape) {
        "Rectangle" -> RectangleShape
        "RoundedCorner" -> RoundedCornerShape(cornerRadius.dp)
        "Circle" -> CircleShape
        else -> RectangleShape
    }

    val horizontalArrangement = when (horizontalArrangementName) {
        "Center" -> Arrangement.Center
        "Start" -> Arrangement.Start
        "End" -> Arrangement.End
        "SpaceBetween" -> Arrangement.SpaceBetween
        "SpaceEvenly" -> Arrangement.SpaceEvenly
        "SpaceAround" -> Arrangement.SpaceAround
        else -> Arrangement.Center
    }

    val verticalAlignment = when (verticalArrangement) {
        "CenterVertically" -> Alignment.CenterVertically
        "Top" -> Alignment.Top
        "Bottom" -> Alignment.Bottom
        else -> Alignment.CenterVertically
    }

    // Kept across recompositions so pressed and hover state is not lost.
    val interactions = remember { MutableInteractionSource() }
    val clickHandler = LocalClickHandler.current

    // The lambda is rebuilt only when the action string or handler changes. With no "onClick" the
    // button still renders but a click does nothing.
    val handleClick: () -> Unit = remember(onClick, clickHandler) {
        {
            onClick?.let { clickHandler(it) }
        }
    }

    val mapResults = modifier.map(componentMap)

    Button(
        onClick = handleClick,
        enabled = enabled,
        shape = shape,
        backgroundColor = backgroundColor ?: Color.Unspecified,
        contentColor = contentColor ?: Color.Unspecified,
        contentPadding = contentPadding,
        borderColor = borderColor ?: Color.Unspecified,
        borderWidth = borderWidth.dp,
        modifier = mapResults,
        role = Role.Button,
        indication = LocalIndication.current,
        interactionSource = interactions,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment
    ) {
        // Each child goes through the same dynamic dispatch, so buttons can nest any supported
        // component.
        children.forEach { DynamicComponent(it) }
    }
}
