/*
 * Turns a layout component's "modifier" object into Compose modifiers. Most values, including the
 * modifier map itself, flags, numbers, the background and padding maps, and colour strings, may be
 * a "{name}" reference into the component map's "variables" entry. map applies sizing, then
 * background, then padding, so the background also covers the padded area. scrollMap is separate
 * because it needs ScrollState suppliers from the caller.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.getVariable

/** A value of the layout, with a "{name}" or "{group#name}" reference replaced by its variable. */
private fun Map<String, Any?>.resolveReference(value: Any?): Any? {
    // Only a whole string wrapped in braces counts as a reference. "{brand}" resolves, while
    // "a{b}", a number or a map pass through unchanged.
    if (value !is String || !value.startsWith("{") || !value.endsWith("}")) return value
    // Strips the braces, so "{theme#primary}" gives "theme#primary", which the "#" test below
    // sends to resolveNestedVariable.
    val name = value.substring(1, value.lastIndex)
    @Suppress("UNCHECKED_CAST")
    val variables = this["variables"] as? Map<String, Any?> ?: emptyMap()
    return if ("#" in name) resolveNestedVariable(variables, name) else getVariable(variables, name)
}

/**
 * A missing modifier, or one that resolves to anything other than a map, gives an empty map, so
 * every lookup below finds nothing and the modifier is returned unchanged.
 */
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.modifierMap(): Map<String, Any?> =
    resolveReference(this["modifier"]) as? Map<String, Any?> ?: emptyMap()

/**
 * The component's "modifier" map applied to this modifier: fillMaxSize/Width/Height, size, width,
 * height (dp), background (color or linearGradient, with cornerRadius), then padding (all,
 * horizontal, vertical, start, top, end, bottom).
 */
@Composable
fun Modifier.map(componentMap: Map<String, Any?>): Modifier {
    val mods = componentMap.modifierMap()
    // Any Number is accepted after resolving, so 12 and 12.5 both work, but the string "12" is not
    // a number and is ignored.
    fun number(map: Map<String, Any?>, key: String) = (componentMap.resolveReference(map[key]) as? Number)?.toFloat()
    // Only a Boolean true turns a flag on; the string "true" does not.
    fun flag(key: String) = componentMap.resolveReference(mods[key]) == true
    var result = this
    if (flag("fillMaxSize")) result = result.fillMaxSize()
    if (flag("fillMaxWidth")) result = result.fillMaxWidth()
    if (flag("fillMaxHeight")) result = result.fillMaxHeight()
    number(mods, "size")?.let { result = result.size(it.dp) }
    number(mods, "width")?.let { result = result.width(it.dp) }
    number(mods, "height")?.let { result = result.height(it.dp) }

    @Suppress("UNCHECKED_CAST")
    val background = componentMap.resolveReference(mods["background"]) as? Map<String, Any?>
    if (background != null) {
        // A missing cornerRadius gives 0, a plain rectangle, and the same shape serves both
        // gradient and solid fills.
        val shape = RoundedCornerShape((number(background, "cornerRadius") ?: 0f).dp)
        // Theme colour names such as "primary" resolve against the dark or light scheme chosen
        // here.
        val dark = isDarkTheme()
        @Suppress("UNCHECKED_CAST")
        val gradient = background["linearGradient"] as? Map<String, Any?>
        val color = componentMap.resolveReference(background["color"]) as? String
        // When linearGradient is present, color is ignored even if it is set.
        if (gradient != null) {
            // The colorStops list and the start and end maps are read directly, without reference
            // resolution, while each stop's position and colour are resolved. A stop without a
            // position sits at 0, and an unresolvable colour becomes Unspecified.
            val stops = (gradient["colorStops"] as? List<Map<String, Any?>>).orEmpty().map {
                (number(it, "position") ?: 0f) to ((componentMap.resolveReference(it["color"]) as? String)?.resolveColor(dark) ?: androidx.compose.ui.graphics.Color.Unspecified)
            }
            // A missing point, or a missing x or y, defaults to 0. These offsets are in pixels,
            // unlike the dp sizes above.
            fun point(key: String) = (gradient[key] as? Map<String, Any?>).orEmpty().let { Offset(number(it, "x") ?: 0f, number(it, "y") ?: 0f) }
            // A gradient with no stops draws no background, and color is still not used.
            if (stops.isNotEmpty()) {
                result = result.background(Brush.linearGradient(*stops.toTypedArray(), start = point("start"), end = point("end")), shape)
            }
        } else if (color != null) {
            result = result.background(color.resolveColor(dark), shape)
        }
    }

    @Suppress("UNCHECKED_CAST")
    val padding = componentMap.resolveReference(mods["padding"]) as? Map<String, Any?>
    if (padding != null) {
        // Specific sides override horizontal and vertical, which override all. {"all": 8, "top":
        // 2} gives top 2 and 8 elsewhere, and {"horizontal": 4} gives start and end 4 with top and
        // bottom 0.
        val all = number(padding, "all") ?: 0f
        val horizontal = number(padding, "horizontal") ?: all
        val vertical = number(padding, "vertical") ?: all
        result = result.padding(
            start = (number(padding, "start") ?: horizontal).dp,
            top = (number(padding, "top") ?: vertical).dp,
            end = (number(padding, "end") ?: horizontal).dp,
            bottom = (number(padding, "bottom") ?: vertical).dp
        )
    }
    return result
}

/** Scrolling as the component's "modifier" map asks for it (verticalScroll, horizontalScroll). */
fun Modifier.scrollMap(
    componentMap: Map<String, Any?>,
    verticalScrollState: () -> ScrollState,
    horizontalScrollState: () -> ScrollState
): Modifier {
    val mods = componentMap.modifierMap()
    var result = this
    // As with flags, only a Boolean true enables scrolling, and a state supplier is invoked only
    // for a direction that is enabled.
    if (componentMap.resolveReference(mods["verticalScroll"]) == true) result = result.verticalScroll(verticalScrollState())
    if (componentMap.resolveReference(mods["horizontalScroll"]) == true) result = result.horizontalScroll(horizontalScrollState())
    return result
}
