/*
 * Turns a loosely typed property map into a Box filled with a gradient. Each of the nine
 * properties (colors, type, startX, startY, endX, endY, centerX, centerY and radius) goes through
 * the same steps. The raw entry is read, a braced placeholder is swapped for a value from the
 * map's "variables" entry, and the value is coerced to its expected type or given a default. The
 * result is then passed through withVariables. The resolved type picks one of five brush builders,
 * and any other type string gets a plain vertical gradient. That brush is drawn as the background
 * of a Box whose modifier is built by modifier.map from the same map.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SweepGradientShader
import androidx.compose.ui.tooling.preview.Preview
import com.evritec.composeremote.utils.getVariable

/**
 * Draws an empty Box filled with a gradient brush whose kind and geometry come from componentMap.
 * The defaults are type "Vertical", start 0, end at the far edge, center the middle of the box
 * and radius 100.
 */
@Composable
fun SimpleGradientBox(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier
) {
    // Each property is read from componentMap; a "{name}" string is resolved from "variables"
    val colorsRaw = runCatching { componentMap["colors"] }
        .onFailure { println("Error: ${it.message} - colors") }
        .getOrNull()
    // A string counts as a placeholder only when it has a brace at both ends. substring(1,
    // lastIndex) strips the braces, so "{palette}" looks up "palette". Any other string, such as
    // "$gradient_colors" in the preview, is not resolved here.
    val colorsValue = if (colorsRaw is String && colorsRaw.startsWith("{") && colorsRaw.endsWith("}")) {
        val variableName = colorsRaw.substring(1, colorsRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            // A name containing "#" goes to resolveNestedVariable, and this branch casts
            // "variables" with no fallback, so it expects that entry to be a map. The plain branch
            // below uses an empty map when the entry is missing or is not a map.
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        // The element type of this list cast is unchecked, so any List passes. A resolved value
        // that is not a List becomes null, which later leads to the default colour pair.
        resolved as? List<String>
    } else {
        colorsRaw as? List<String>
    }
    // When colorsValue is null the let block is skipped, so withVariables is not called and
    // colorNames stays null.
    val colorNames = colorsValue?.let {
        // debugging is "colors".startsWith("gradient"), which is false. The same expression is
        // false for every property in this function.
        withVariables(
            v = it,
            mapWithVariables = componentMap,
            debugging = "colors".startsWith("gradient")
        )
    } as List<String>?

    val typeRaw = runCatching { componentMap["type"] }
        .onFailure { println("Error: ${it.message} - type") }
        .getOrNull()
        ?: if (componentMap.containsKey("type")) null else "Vertical"
    // A missing "type" key and one mapped to null both end up as "Vertical". The missing key gets
    // the default above, while a null or non-string value falls to the elvis at the end of this
    // expression.
    val typeValue = if (typeRaw is String && typeRaw.startsWith("{") && typeRaw.endsWith("}")) {
        val variableName = typeRaw.substring(1, typeRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        resolved as? String
    } else {
        typeRaw as? String
    } ?: "Vertical"
    // The hard cast needs withVariables to return a String for a String input. The match below is
    // case-sensitive, so "vertical" does not select the Vertical branch.
    val type = withVariables(
        v = typeValue,
        mapWithVariables = componentMap,
        debugging = "type".startsWith("gradient")
    ) as String

    // Coordinates accept any Number and are converted with toFloat, so an Int 20 becomes 20f. A
    // plain numeric string such as "20" is not a Number and falls back to 0f.
    val startXRaw = runCatching { componentMap["startX"] }
        .onFailure { println("Error: ${it.message} - startX") }
        .getOrNull()
        ?: if (componentMap.containsKey("startX")) null else 0f
    val startXValue = if (startXRaw is String && startXRaw.startsWith("{") && startXRaw.endsWith("}")) {
        val variableName = startXRaw.substring(1, startXRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (startXRaw as? Number)?.toFloat()
    } ?: 0f
    val startX = withVariables(
        v = startXValue,
        mapWithVariables = componentMap,
        debugging = "startX".startsWith("gradient")
    ) as Float

    val startYRaw = runCatching { componentMap["startY"] }
        .onFailure { println("Error: ${it.message} - startY") }
        .getOrNull()
        ?: if (componentMap.containsKey("startY")) null else 0f
    val startYValue = if (startYRaw is String && startYRaw.startsWith("{") && startYRaw.endsWith("}")) {
        val variableName = startYRaw.substring(1, startYRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (startYRaw as? Number)?.toFloat()
    } ?: 0f
    val startY = withVariables(
        v = startYValue,
        mapWithVariables = componentMap,
        debugging = "startY".startsWith("gradient")
    ) as Float

    // Positive infinity is the default end, and Compose's gradient brushes read it as the far edge
    // of the drawn area. With the defaults, Horizontal therefore spans the full width and Linear
    // runs from the top-left corner to the bottom-right corner.
    val endXRaw = runCatching { componentMap["endX"] }
        .onFailure { println("Error: ${it.message} - endX") }
        .getOrNull()
        ?: if (componentMap.containsKey("endX")) null else Float.POSITIVE_INFINITY
    val endXValue = if (endXRaw is String && endXRaw.startsWith("{") && endXRaw.endsWith("}")) {
        val variableName = endXRaw.substring(1, endXRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (endXRaw as? Number)?.toFloat()
    } ?: Float.POSITIVE_INFINITY
    val endX = withVariables(
        v = endXValue,
        mapWithVariables = componentMap,
        debugging = "endX".startsWith("gradient")
    ) as Float

    val endYRaw = runCatching { componentMap["endY"] }
        .onFailure { println("Error: ${it.message} - endY") }
        .getOrNull()
        ?: if (componentMap.containsKey("endY")) null else Float.POSITIVE_INFINITY
    val endYValue = if (endYRaw is String && endYRaw.startsWith("{") && endYRaw.endsWith("}")) {
        val variableName = endYRaw.substring(1, endYRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (endYRaw as? Number)?.toFloat()
    } ?: Float.POSITIVE_INFINITY
    val endY = withVariables(
        v = endYValue,
        mapWithVariables = componentMap,
        debugging = "endY".startsWith("gradient")
    ) as Float

    // NaN is kept as a marker because the box size is unknown during composition, and centerIn
    // replaces it at draw time. A centre given as a non-number also becomes NaN here.
    val centerXRaw = runCatching { componentMap["centerX"] }
        .onFailure { println("Error: ${it.message} - centerX") }
        .getOrNull()
        ?: if (componentMap.containsKey("centerX")) null else Float.NaN
    val centerXValue = if (centerXRaw is String && centerXRaw.startsWith("{") && centerXRaw.endsWith("}")) {
        val variableName = centerXRaw.substring(1, centerXRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (centerXRaw as? Number)?.toFloat()
    } ?: Float.NaN
    val centerX = withVariables(
        v = centerXValue,
        mapWithVariables = componentMap,
        debugging = "centerX".startsWith("gradient")
    ) as Float

    val centerYRaw = runCatching { componentMap["centerY"] }
        .onFailure { println("Error: ${it.message} - centerY") }
        .getOrNull()
        ?: if (componentMap.containsKey("centerY")) null else Float.NaN
    val centerYValue = if (centerYRaw is String && centerYRaw.startsWith("{") && centerYRaw.endsWith("}")) {
        val variableName = centerYRaw.substring(1, centerYRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (centerYRaw as? Number)?.toFloat()
    } ?: Float.NaN
    val centerY = withVariables(
        v = centerYValue,
        mapWithVariables = componentMap,
        debugging = "centerY".startsWith("gradient")
    ) as Float

    // Only the Radial branch uses the radius. It is a fixed length in pixels and is not scaled to
    // the box.
    val radiusRaw = runCatching { componentMap["radius"] }
        .onFailure { println("Error: ${it.message} - radius") }
        .getOrNull()
        ?: if (componentMap.containsKey("radius")) null else 100f
    val radiusValue = if (radiusRaw is String && radiusRaw.startsWith("{") && radiusRaw.endsWith("}")) {
        val variableName = radiusRaw.substring(1, radiusRaw.lastIndex)
        val resolved = if (variableName.contains("#")) {
            resolveNestedVariable(componentMap["variables"] as Map<String, Any?>, variableName)
        } else {
            getVariable(componentMap["variables"] as? Map<String, Any?> ?: emptyMap(), variableName)
        }
        (resolved as? Number)?.toFloat()
    } else {
        (radiusRaw as? Number)?.toFloat()
    } ?: 100f
    val radius = withVariables(
        v = radiusValue,
        mapWithVariables = componentMap,
        debugging = "radius".startsWith("gradient")
    ) as Float

    // The background is chained after the mapped modifier, so under Compose's in-order modifier
    // rules it paints inside whatever bounds and padding that chain has already set.
    val actualModifier = modifier.map(componentMap)

    // mapNotNull drops every entry whose parse yields null. A gradient needs two colours, so the
    // transparent-to-white pair is used when fewer than two are left, or no list was resolved.
    val colors = colorNames?.mapNotNull { color -> color.parseColor() }?.takeIf { it.size >= 2 }
        ?: listOf(Color.Transparent, Color.White)

    // A centre coordinate that the map leaves out (NaN) is the middle of the box on that axis.
    fun centerIn(size: Size) = Offset(
        if (centerX.isNaN()) size.width / 2 else centerX,
        if (centerY.isNaN()) size.height / 2 else centerY
    )

    // Each branch reads only its own properties: Vertical uses startY and endY, Horizontal uses
    // startX and endX, Radial uses the centre and radius, Sweep uses only the centre, and Linear
    // uses all four start and end values. An unmatched type, including a lowercase spelling, uses
    // verticalGradient with its own default span and ignores startY and endY.
    val brushBox = when (type) {
        "Vertical" -> Brush.verticalGradient(colors, startY, endY)
        "Horizontal" -> Brush.horizontalGradient(colors, startX, endX)
        "Radial" -> object : ShaderBrush() {
            // createShader receives the size being drawn, so the centre follows the box. For a 200
            // by 100 box with no centre given, the gradient is centred at (100, 50).
            override fun createShader(size: Size) = RadialGradientShader(centerIn(size), radius, colors)
        }
        "Sweep" -> object : ShaderBrush() {
            // The sweep has no radius, and the colours run once around the centre across the whole
            // box.
            override fun createShader(size: Size) = SweepGradientShader(centerIn(size), colors)
        }
        "Linear" -> Brush.linearGradient(colors, start = Offset(startX, startY), end = Offset(endX, endY))
        else -> Brush.verticalGradient(colors)
    }

    // The Box has no content, so its size comes only from the mapped modifier and the parent's
    // constraints. Without a size from either, it measures zero and nothing shows.
    Box(
        modifier = actualModifier
            .background(brushBox)
    )
}

@Preview(showBackground = true)
@Composable
fun SimpleGradientBoxPreview() {
    // Both string values in this sample take fallback paths. "$gradient_colors" is a String
    // without braces, so colors resolves to null and the transparent-to-white pair is drawn.
    // "vertical" does not match "Vertical", so the else branch builds the brush.
    SimpleGradientBox(
        componentMap = mapOf(
            "colors" to "\$gradient_colors",
            "type" to "vertical",
            "modifier" to mapOf(
                "fillMaxWidth" to true,
                "height" to "\$box_height",
                "padding" to mapOf(
                    "all" to 16
                )
            )
        )
    )
}
