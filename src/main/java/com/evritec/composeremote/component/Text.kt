/*
 * Renders a layout "text" component with BasicText. Each style key is read from the component map
 * with a fallback, and the component's "modifier" mapping is applied. Colour strings resolve
 * through the theme, so both hex and scheme names work. A missing or unresolved colour falls back
 * to the surrounding content colour.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.composeunstyled.LocalContentColor
import com.evritec.composeremote.component.TextOverflowParser.overflow
import com.evritec.composeremote.theme.resolveColor

/**
 * The Text component: content, color, fontSize (sp), fontWeight (a name such as "Bold", or 100 to
 * 900), fontStyle ("Italic"), textAlign, textDecoration ("Underline", "LineThrough"), maxLines and
 * overflow.
 */
@Composable
fun Text(componentMap: Map<String, Any>, modifier: Modifier = Modifier) {
    // The elvis fallback means BasicText always gets a non-null string, empty when there is no
    // usable content.
    val content = componentMap["content", ""] ?: ""
    // Unspecified lets takeOrElse below substitute LocalContentColor; an unknown name also
    // resolves to Unspecified, so it takes the content colour too.
    val color = componentMap.get<Any, String?>("color", null)?.resolveColor(isDarkTheme()) ?: Color.Unspecified
    val fontSize = componentMap.get<Any, Float?>("fontSize", null)?.sp ?: TextUnit.Unspecified
    // A numeric weight goes straight to FontWeight, so 600 equals "SemiBold", and FontWeight only
    // accepts 1 to 1000. Any other string, including "Normal" or a misspelling, gives Normal.
    val fontWeight = when (val weight = componentMap.get<Any, Any?>("fontWeight", null)) {
        is Number -> FontWeight(weight.toInt())
        "Thin" -> FontWeight.Thin
        "Light" -> FontWeight.Light
        "Medium" -> FontWeight.Medium
        "SemiBold" -> FontWeight.SemiBold
        "Bold" -> FontWeight.Bold
        "ExtraBold" -> FontWeight.ExtraBold
        "Black" -> FontWeight.Black
        else -> FontWeight.Normal
    }
    // Start is the default; Left and Right are absolute, while Start and End follow the layout
    // direction.
    val textAlign = when (componentMap.get<Any, String?>("textAlign", null)) {
        "Center" -> TextAlign.Center
        "End" -> TextAlign.End
        "Justify" -> TextAlign.Justify
        "Left" -> TextAlign.Left
        "Right" -> TextAlign.Right
        else -> TextAlign.Start
    }
    val decoration = when (componentMap.get<Any, String?>("textDecoration", null)) {
        "Underline" -> TextDecoration.Underline
        "LineThrough" -> TextDecoration.LineThrough
        else -> TextDecoration.None
    }
    // Without maxLines the limit is Int.MAX_VALUE, so in practice there is no line limit.
    BasicText(
        text = content,
        modifier = modifier.map(componentMap),
        style = TextStyle(
            color = color.takeOrElse { LocalContentColor.current },
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontStyle = if (componentMap.get<Any, String?>("fontStyle", null) == "Italic") FontStyle.Italic else FontStyle.Normal,
            textAlign = textAlign,
            textDecoration = decoration
        ),
        overflow = componentMap.overflow,
        maxLines = componentMap.get<Any, Int>("maxLines", Int.MAX_VALUE) ?: Int.MAX_VALUE
    )
}
