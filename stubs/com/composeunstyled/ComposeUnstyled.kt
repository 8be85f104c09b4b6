/*
 * Stand-in for Compose Unstyled (com.composeunstyled, not served): the called members of its 1.4x
 * API (Text, Button, RadioGroup, RadioButton, LocalContentColor), handed on to Compose foundation.
 */
package com.composeunstyled

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit

/** The colour that content (text, icons) takes when it names none. */
val LocalContentColor = compositionLocalOf { Color.Unspecified }

@Composable
fun Button(
    onClick: () -> Unit,
    enabled: Boolean = true,
    shape: Shape = RectangleShape,
    backgroundColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    borderColor: Color = Color.Unspecified,
    borderWidth: Dp = 0.dp,
    modifier: Modifier = Modifier,
    role: Role = Role.Button,
    indication: Indication? = null,
    interactionSource: MutableInteractionSource? = null,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    content: @Composable RowScope.() -> Unit
) {
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        Row(
            modifier = modifier
                .background(backgroundColor, shape)
                .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, borderColor, shape) else Modifier)
                .clickable(interactionSource, indication, enabled = enabled, role = role, onClick = onClick)
                .padding(contentPadding),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = verticalAlignment,
            content = content
        )
    }
}

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    maxLines: Int = Int.MAX_VALUE
) {
    BasicText(
        text,
        modifier,
        style = TextStyle(color = color.takeOrElse { LocalContentColor.current.takeOrElse { Color.Black } }, fontSize = fontSize),
        maxLines = maxLines
    )
}

private class RadioGroupState(val value: String, val onValueChange: (String) -> Unit)

private val LocalRadioGroup = compositionLocalOf<RadioGroupState?> { null }

/** A group of radio buttons: the button whose value equals [value] is selected; a tap selects another. */
@Composable
fun RadioGroup(
    value: String,
    onValueChange: (String) -> Unit,
    contentDescription: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(LocalRadioGroup provides RadioGroupState(value, onValueChange)) {
        Box(modifier.semantics { this.contentDescription = contentDescription }.selectableGroup()) { content() }
    }
}

@Composable
fun RadioButton(
    value: String,
    shape: Shape = RectangleShape,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) {
    val group = LocalRadioGroup.current
    Row(
        modifier = modifier
            .clip(shape)
            .selectable(selected = group?.value == value, role = Role.RadioButton) { group?.onValueChange?.invoke(value) }
            .padding(contentPadding),
        verticalAlignment = verticalAlignment,
        content = content
    )
}
