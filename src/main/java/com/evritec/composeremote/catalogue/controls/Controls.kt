/*
 * Supplies the pieces the catalogue samples are built from: collapsible sections, labelled input
 * fields, a hex colour field with a picker, and a preview that renders one component's JSON. The
 * caller owns the value of every field except the whole-number one, which keeps its own text so a
 * half-typed entry stays visible while null is reported. Colour changes reach the caller as hex
 * text both from typing and from the picker. The preview wraps the given JSON as the "layout" of a
 * LayoutWithVariables, decodes it with the shared Json configuration, and passes the result to
 * DynamicLayoutWithVariables.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.composeunstyled.Text
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.component.parseColor
import com.evritec.composeremote.utils.json as layoutJson
import io.github.bellaren.colorpicker.pickers.ClassicColorPicker

/** A titled section whose content shows while expanded; a tap on the title reports the new state. */
@Composable
fun CollapsableControl(
    title: String,
    isExpanded: Boolean,
    onExpandToggle: (Boolean) -> Unit,
    content: @Composable () -> Unit
) {
    // The section holds no expansion state of its own, so the caller must store the Boolean sent
    // to onExpandToggle and pass it back as isExpanded, or the section never opens.
    Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            (if (isExpanded) "▼ " else "▶ ") + title,
            Modifier.fillMaxWidth().clickable { onExpandToggle(!isExpanded) }.padding(vertical = 8.dp),
            fontSize = 16.sp
        )
        // While the section is collapsed, its content leaves composition entirely, so any state
        // remembered inside it is dropped and starts afresh on the next expand.
        if (isExpanded) content()
    }
}

/**
 * The label takes its natural width and the field gets weight(1f), so the field fills the rest of
 * the row; singleLine keeps the entry on one line.
 */
@Composable
private fun LabelledField(label: String, text: String, onTextChange: (String) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("$label:", Modifier.padding(end = 8.dp))
        BasicTextField(
            text,
            onTextChange,
            Modifier.weight(1f).border(1.dp, Color.Gray).padding(6.dp),
            singleLine = true
        )
    }
}

/** A labelled text field. */
@Composable
fun TextControl(label: String, value: String, onValueChange: (String) -> Unit) =
    LabelledField(label, value, onValueChange)

/** A labelled whole-number field; empty or not a number reports null. */
@Composable
fun IntControl(label: String, initial: Int?, onValueChange: (Int?) -> Unit, modifier: Modifier = Modifier) {
    // The text is remembered without a key, so initial is read only on first composition. This
    // keeps what the user typed, such as "12a", on screen while null is reported.
    var text by remember { mutableStateOf(initial?.toString() ?: "") }
    LabelledField(label, text, {
        text = it
        // toIntOrNull gives null for "", "-", "12a", or a value beyond Int range such as
        // "3000000000".
        onValueChange(it.toIntOrNull())
    }, modifier)
}

/** A colour as hex text ("" for none), with a swatch that opens the colour picker. */
@Composable
fun ColorControl(label: String, value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    var picking by remember { mutableStateOf(false) }
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { LabelledField(label, value, onValueChange) }
            // The swatch shows parseColor of the current text and is transparent while the text is
            // empty or not yet valid, for example "#12" part-way through typing.
            Box(
                Modifier.padding(start = 8.dp).size(28.dp).border(1.dp, Color.Gray)
                    .background(value.parseColor() ?: Color.Transparent)
                    .clickable { picking = !picking }
            )
        }
        if (picking) {
            // Each pick is reported as eight-digit ARGB hex, so opaque blue becomes "#FF0000FF",
            // which parseColor reads back as the same colour. The picker starts from the typed
            // colour, or from red when there is none.
            ClassicColorPicker(
                showAlpha = true,
                initialColor = value.parseColor() ?: Color.Red,
                onPickedColor = { onValueChange("#%08X".format(it.toArgb())) }
            )
        }
    }
}

/**
 * One component's JSON rendered through the layout renderer, in a box of bounded height (so that a
 * scrolling component can sit in a scrolling sample); malformed JSON renders nothing.
 */
@Composable
fun CataloguePreviewFromJson(json: String, modifier: Modifier = Modifier) {
    // Decoding is keyed on the json text, so it reruns only when that text changes. runCatching
    // turns any parse or shape error into null, which leaves the box empty.
    val component = remember(json) {
        // The component is spliced in as the "layout" value: {"type":"text"} becomes {"layout":
        // {"type":"text"}}, the shape LayoutWithVariables decodes.
        runCatching { layoutJson.decodeFromString<LayoutWithVariables>("""{"layout": $json}""") }.getOrNull()
    }
    Box(modifier.heightIn(max = 480.dp)) {
        if (component != null) DynamicLayoutWithVariables(component)
    }
}
