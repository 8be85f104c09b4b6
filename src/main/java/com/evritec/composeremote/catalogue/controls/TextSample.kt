/*
 * Builds an interactive editor for a Text element. Each property is held as a string state and
 * edited through a text field, and ModifierControl reports a modifier map through a callback.
 * These values are combined into a map that is encoded as JSON. The JSON string is rebuilt
 * whenever any of those states change and is passed to CataloguePreviewFromJson, which renders it
 * below the controls. Empty fields are left out of the map, and numeric fields are included only
 * when they parse as integers.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.utils.json
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

@Composable
fun TextSample(modifier: Modifier = Modifier) {
    // Property values are stored as the raw strings typed by the user, so a field can hold partial
    // or invalid input while editing; conversion happens only when the JSON is built.
    var content by remember { mutableStateOf("Sample Text") }
    var color by remember { mutableStateOf("#000000") }
    var fontSize by remember { mutableStateOf("16") }
    var fontWeight by remember { mutableStateOf("normal") }
    var fontStyle by remember { mutableStateOf("normal") }
    var textAlign by remember { mutableStateOf("left") }
    var textDecoration by remember { mutableStateOf("none") }
    // Empty by default, so no maxLines key is emitted until a number is entered.
    var maxLines by remember { mutableStateOf("") }

    var modifierExpanded by remember { mutableStateOf(true) }
    var textPropertiesExpanded by remember { mutableStateOf(true) }

    // Starts empty, so the "modifier" key is omitted until ModifierControl reports a non-empty
    // map.
    var modifierMap by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    // The key list names every state read inside the block; a state left out of it would leave a
    // stale JSON string after that field changes.
    val jsonString = remember(modifierMap, content, color, fontSize, fontWeight, fontStyle, textAlign, textDecoration, maxLines) {
        val map = mutableMapOf<String, Any>()
        // "type" is always written, so clearing every field still yields {"type":"Text"}.
        map["type"] = "Text"
        if (modifierMap.isNotEmpty()) {
            map["modifier"] = modifierMap
        }

        if (content.isNotEmpty()) map["content"] = content
        if (color.isNotEmpty()) map["color"] = color
        // Non-numeric sizes are dropped: "16" becomes the integer 16, while "16sp" or "abc" parses
        // to null and the key is omitted.
        if (fontSize.isNotEmpty()) fontSize.toIntOrNull()?.let { map["fontSize"] = it }
        if (fontWeight.isNotEmpty()) map["fontWeight"] = fontWeight
        if (fontStyle.isNotEmpty()) map["fontStyle"] = fontStyle
        if (textAlign.isNotEmpty()) map["textAlign"] = textAlign
        if (textDecoration.isNotEmpty()) map["textDecoration"] = textDecoration
        if (maxLines.isNotEmpty()) maxLines.toIntOrNull()?.let { map["maxLines"] = it }

        // The map is copied with toMap() before encoding, and the serializer for its Any values is
        // looked up in json's serializers module.
        json.encodeToString(
            MapSerializer(
                String.serializer(),
                json.serializersModule.serializer<Any>()
            ), map.toMap()
        )
    }

    // verticalScroll lets the controls and the preview scroll together when expanded sections
    // overflow the available height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The expansion flags live in this composable, so collapsing a section leaves the property
        // states and modifierMap unchanged.
        CollapsableControl(
            title = "Modifier",
            isExpanded = modifierExpanded,
            onExpandToggle = { modifierExpanded = it }
        ) {
            ModifierControl(onModifierUpdated = { modifierMap = it })
        }

        CollapsableControl(
            title = "Text Properties",
            isExpanded = textPropertiesExpanded,
            onExpandToggle = { textPropertiesExpanded = it }
        ) {
            TextControl(
                label = "Color",
                value = color,
                onValueChange = { color = it }
            )
            TextControl(
                label = "Font Size",
                value = fontSize,
                onValueChange = { fontSize = it }
            )
            TextControl(
                label = "Font Weight",
                value = fontWeight,
                onValueChange = { fontWeight = it }
            )
            TextControl(
                label = "Font Style",
                value = fontStyle,
                onValueChange = { fontStyle = it }
            )
            TextControl(
                label = "Text Align",
                value = textAlign,
                onValueChange = { textAlign = it }
            )
            TextControl(
                label = "Text Decoration",
                value = textDecoration,
                onValueChange = { textDecoration = it }
            )
            TextControl(
                label = "Max Lines",
                value = maxLines,
                onValueChange = { maxLines = it }
            )
        }

        // Content sits outside both collapsible sections, so it stays editable while they are
        // collapsed.
        TextControl(
            label = "Content",
            value = content,
            onValueChange = { content = it }
        )

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
        )

        // Receives the rebuilt JSON after every edit, so the preview updates on each keystroke.
        CataloguePreviewFromJson(
            json = jsonString,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
