/*
 * Hosts the shimmer banner view in Compose. The public composable wraps it in a Box aligned as
 * requested, and the private overload builds the view through AndroidView, passing the colors as
 * ARGB ints. Centered alignments make the Box fill the width by default.
 */
package com.telriro.ads.banner.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.viewinterop.AndroidView
import com.telriro.ads.banner.BannerType
import com.telriro.ads.banner.PhShimmerBannerAdView

@Composable
fun PhShimmerBannerAdView(
    alignment: Alignment = Alignment.Center,
    modifier: Modifier = getWidthModifier(alignment),
    type: BannerType = BannerType.ADAPTIVE_ANCHORED,
    baseColor: Color = Color.White,
    highlightColor: Color = Color.LightGray
) {
    Box(modifier = modifier, contentAlignment = alignment) {
        // A bare Modifier keeps the caller's modifier on the Box only.
        PhShimmerBannerAdView(
            modifier = Modifier, type = type, baseColor = baseColor, highlightColor = highlightColor
        )
    }
}

@Composable
private fun PhShimmerBannerAdView(
    modifier: Modifier = Modifier,
    type: BannerType = BannerType.ADAPTIVE_ANCHORED,
    baseColor: Color = Color.White,
    highlightColor: Color = Color.LightGray
) {
    // Adaptive banners span the full width; other sizes wrap their content.
    val sizeModifier = remember(type) {
        // Keyed on type, so this is recomputed only when the type changes.
        when (type) {
            BannerType.ADAPTIVE_ANCHORED,
            BannerType.ADAPTIVE -> Modifier.fillMaxWidth()
            else -> Modifier.wrapContentWidth()
        }
    }

    // The factory reads colors and type once, at creation; with no update block, later values
    // apply only if the view is recreated.
    AndroidView(factory = {
        PhShimmerBannerAdView(
            it,
            attrs = null,
            0,
            baseColor.toArgb(),
            highlightColor.toArgb(),
            type
        )
    }, modifier = modifier
        .then(sizeModifier)
    )
}

private fun getWidthModifier(alignment: Alignment): Modifier {
    // Equality check: TopStart, for example, yields a plain Modifier, so the Box wraps the banner.
    if (alignment == Alignment.Center || alignment == Alignment.BottomCenter || alignment == Alignment.TopCenter) {
        return Modifier.fillMaxWidth()
    }
    return Modifier
}
