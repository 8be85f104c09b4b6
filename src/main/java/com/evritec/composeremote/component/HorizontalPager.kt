/*
 * Renders a swipeable pager whose pages and optional dot indicator are described by a component
 * map. HorizontalPager reads the "children" list and the "indicator" map through resolveValue,
 * which substitutes "{name}" variable references and coerces numbers, then hands each page map to
 * DynamicComponent. One PagerState is shared: the pager drives it and HorizontalPagerIndicator
 * reads its currentPage to pick the highlighted dot, so both must receive the same state.
 * IndicatorDot animates each dot's colour and scale whenever its selection changes.
 */
package com.evritec.composeremote.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateValueAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.getVariable

/**
 * Draws dotCount dots in a centred row, and the dot whose index equals pagerState.currentPage is
 * the selected one. With a dotCount of 0 only an empty Row is laid out.
 */
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    dotCount: Int,
    activeColor: Color,
    inactiveColor: Color,
    spacing: Dp = 8.dp,
    dotSize: Dp = 8.dp,
    activeDotScale: Float = 1f,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        repeat(dotCount) { index ->
            val isSelected = pagerState.currentPage == index

            // Puts a spacer before every dot except the first, so three dots get two gaps.
            if (index != 0 && index != dotCount) {
                Spacer(Modifier.size(spacing))
            }

            IndicatorDot(
                size = dotSize,
                isSelected = isSelected,
                activeColor = activeColor,
                inactiveColor = inactiveColor,
                activeScale = activeDotScale
            )
        }
    }
}

/**
 * When isSelected flips, the colour and scale animate toward their new targets. On a page change
 * the old dot fades back to inactiveColor at scale 1 while the new dot grows to activeScale.
 */
@Composable
private fun IndicatorDot(
    size: Dp,
    isSelected: Boolean,
    activeColor: Color,
    inactiveColor: Color,
    activeScale: Float
) {
    val color = animateColorAsState(
        if (isSelected) {
            activeColor
        } else {
            inactiveColor
        }
    )
    val scale = animateValueAsState(
        if (isSelected) {
            activeScale
        } else {
            1f
        },
        Float.VectorConverter
    )
    // scale changes only the drawing and not the measured size, so a dot at 1.3 spills over its
    // spacer instead of pushing its neighbours aside.
    Box(
        modifier = Modifier
            .size(size)
            .scale(scale.value)
            .background(
                color = color.value,
                shape = CircleShape
            )
    )
}

// Reads a value by key, resolving "{name}" references against the map's "variables" entry.
@Suppress("UNCHECKED_CAST")
private inline fun <reified T : Any> Map<String, Any?>.resolveValue(key: String, default: T?): T? {
    // Any exception from the lookup is printed and treated as null. A key that is present with a
    // null value yields null; only an absent key falls back to default.
    val raw = runCatching { this[key] }
        .onFailure { println("Error: ${it.message} - $key") }
        .getOrNull()
        ?: if (!containsKey(key)) default else null

    // A string wrapped in braces is a variable reference, so "{accent}" looks up the name
    // "accent".
    val source = if (raw is String && raw.startsWith("{") && raw.endsWith("}")) {
        val name = raw.substring(1, raw.lastIndex)
        // Names containing "#" go to resolveNestedVariable, and the cast there expects "variables"
        // to be a map. The plain path uses an empty map when "variables" is missing.
        if (name.contains("#")) {
            resolveNestedVariable(this["variables"] as Map<String, Any?>, name)
        } else {
            getVariable(this["variables"] as? Map<String, Any?> ?: emptyMap(), name)
        }
    } else {
        raw
    }

    // Numbers are converted to the requested numeric type, so a parsed 8.0 read as Int gives 8 and
    // 1.5 read as Float gives 1.5f. Any other type mismatch, or a null, falls back to default.
    val converted = when (T::class) {
        Float::class -> if (source is Number) source.toFloat() as T else source as? T
        Double::class -> if (source is Number) source.toDouble() as T else source as? T
        Int::class -> if (source is Number) source.toInt() as T else source as? T
        Long::class -> if (source is Number) source.toLong() as T else source as? T
        else -> source as? T
    } ?: default

    // Keys starting with "gradient" pass true as the last argument to withVariables.
    return converted?.let { withVariables(it, this, key.startsWith("gradient")) } as T?
}

@Suppress("UNCHECKED_CAST")
@Composable
fun HorizontalPager(
    componentMap: Map<String, Any?>,
    modifier: Modifier = Modifier
) {
    // Page maps come from "children". When the key is absent the list is empty and the pager has
    // zero pages.
    val pagerChildren = componentMap.resolveValue(
        "children",
        emptyList<Map<String, Any>>()
    ) as List<Map<String, Any>>

    val pagerIndicator = componentMap.resolveValue<Map<String, Any?>>("indicator", null)

    // The page count is read from pagerChildren each time the pager asks for it.
    val pagerState = rememberPagerState(
        pageCount = { pagerChildren.size }
    )

    Column(
        modifier = modifier.map(componentMap),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HorizontalPager(
            state = pagerState
        ) { index ->
            val childComponent = pagerChildren[index]

            if (childComponent != null) {
                DynamicComponent(childComponent)
            }
        }

        if (pagerIndicator != null) {
            // Only the "Dots" type draws anything. A missing or unknown type leaves just the
            // pager.
            val indicatorType = pagerIndicator.resolveValue("type", "") as String
            when (indicatorType) {
                "Dots" -> {
                    val isDark = isDarkTheme()
                    val activeDotColor = pagerIndicator.resolveValue<String>("activeDotColor", null)
                    val inactiveDotColor = pagerIndicator.resolveValue<String>("inactiveDotColor", null)
                    // Sizes are in dp and default to 8. The active dot grows to 1.3 times its size
                    // by default.
                    val dotSize = pagerIndicator.resolveValue("dotSize", 8) as Int
                    val spacing = pagerIndicator.resolveValue("spacing", 8) as Int
                    val activeDotScale = pagerIndicator.resolveValue("activeDotScale", 1.3f) as Float

                    // Colour strings are resolved for the current theme. A missing or unresolved
                    // entry falls back to blue for the active dot and gray for inactive dots.
                    val activeColor = activeDotColor?.resolveColor(isDark) ?: Color.Blue
                    val inactiveColor = inactiveDotColor?.resolveColor(isDark) ?: Color.Gray
                    // The dot count equals the page count, and the same pagerState keeps the dots
                    // in step with swiping.
                    HorizontalPagerIndicator(
                        pagerState = pagerState,
                        dotCount = pagerChildren.size,
                        activeColor = activeColor,
                        inactiveColor = inactiveColor,
                        spacing = spacing.dp,
                        dotSize = dotSize.dp,
                        activeDotScale = activeDotScale,
                        modifier = Modifier.map(pagerIndicator)
                    )
                }
            }
        }
    }
}
