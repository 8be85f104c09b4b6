/*
 * Turns a component map's overflow entry into a TextOverflow by matching its text against each
 * constant's toString form, with Clip as the fallback.
 */
package com.evritec.composeremote.component

import androidx.compose.ui.text.style.TextOverflow

object TextOverflowParser {
    private val textOverflowMap = mapOf(
        TextOverflow.Clip.toString() to TextOverflow.Clip,
        TextOverflow.Ellipsis.toString() to TextOverflow.Ellipsis,
        TextOverflow.MiddleEllipsis.toString() to TextOverflow.MiddleEllipsis,
        TextOverflow.Visible.toString() to TextOverflow.Visible,
        TextOverflow.StartEllipsis.toString() to TextOverflow.StartEllipsis
    )

    /**
     * A missing key becomes the string "null", which matches no entry and so yields Clip.
     */
    val Map<String, Any>.overflow: TextOverflow
        get() = parse(this["overflow"].toString())

    private fun parse(
        overflow: String?,
        defaultValue: TextOverflow = TextOverflow.Clip
    ): TextOverflow {
        return textOverflowMap[overflow] ?: defaultValue
    }
}
