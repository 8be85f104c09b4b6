/*
 * Builds an interactive editor for a Button that is described as data and rendered from JSON.
 * Every editable property lives in remembered Compose state as a string, and labelled controls
 * read and write that state. On each recomposition buttonProperties assembles the current strings
 * into a map, which is encoded to JSON and handed to CataloguePreviewFromJson for a live preview.
 * Modifier settings arrive as a whole map from ModifierControl rather than field by field.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.utils.json
import kotlinx.serialization.encodeToString

@Composable
fun ButtonSample(modifier: Modifier = Modifier) {
    val onClick = remember { mutableStateOf("button_click") }
    val enabled = remember { mutableStateOf("true") }
    val backgroundColor = remember { mutableStateOf("#3B82F6") }
    val contentColor = remember { mutableStateOf("#FFFFFF") }
    // Starts empty, so no borderColor key is sent until a colour is entered.
    val borderColor = remember { mutableStateOf("") }
    // "0" parses to 0f, so borderWidth 0.0 is sent whenever this holds a number.
    val borderWidth = remember { mutableStateOf("0") }
    val shape = remember { mutableStateOf("RoundedCorner") }
    val cornerRadius = remember { mutableStateOf("8") }
    val horizontalArrangement = remember { mutableStateOf("Center") }
    val verticalAlignment = remember { mutableStateOf("CenterVertically") }
    val buttonText = remember { mutableStateOf("Button") }
    // Both sections start collapsed. CollapsableControl receives the inverted flag as isExpanded,
    // and its toggle callback stores the inverse of the new expanded value back.
    val modifierCollapsed = remember { mutableStateOf(true) }
    val propertiesCollapsed = remember { mutableStateOf(true) }

    // Content padding
    val contentPaddingStart = remember { mutableStateOf("16") }
    val contentPaddingTop = remember { mutableStateOf("12") }
    val contentPaddingEnd = remember { mutableStateOf("16") }
    val contentPaddingBottom = remember { mutableStateOf("12") }

    // Modifier map
    val modifierMap = remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    // Create ButtonProperties as Map
    val properties = buttonProperties(
        modifierMap = modifierMap.value,
        onClick = onClick.value,
        enabled = enabled.value,
        backgroundColor = backgroundColor.value,
        contentColor = contentColor.value,
        borderColor = borderColor.value,
        borderWidth = borderWidth.value,
        shape = shape.value,
        cornerRadius = cornerRadius.value,
        horizontalArrangement = horizontalArrangement.value,
        verticalAlignment = verticalAlignment.value,
        buttonText = buttonText.value,
        contentPaddingStart = contentPaddingStart.value,
        contentPaddingTop = contentPaddingTop.value,
        contentPaddingEnd = contentPaddingEnd.value,
        contentPaddingBottom = contentPaddingBottom.value,
    )

    // Encode to JSON only when properties change
    val propertiesJson = remember(properties) {
        // buildMap returns a fresh map on every recomposition, but map equality is structural. The
        // remember key therefore only changes, and the JSON is only re-encoded, when some key or
        // value actually differs.
        json.encodeToString(properties)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Modifier control section (collapsable)
        CollapsableControl(
            title = "Modifier",
            isExpanded = !modifierCollapsed.value,
            onExpandToggle = { modifierCollapsed.value = !it }
        ) {
            // Each update replaces the whole modifier map. An empty map results in no "modifier"
            // key at all.
            ModifierControl(
                onModifierUpdated = { modifierMap.value = it }
            )
        }

        // Button properties section (collapsable)
        CollapsableControl(
            title = "Button Properties",
            isExpanded = !propertiesCollapsed.value,
            onExpandToggle = { propertiesCollapsed.value = !it }
        ) {
            TextControl(
                label = "onClick",
                value = onClick.value,
                onValueChange = { onClick.value = it }
            )
            // The state only ever holds "true" or "false" via toString. The true fallback only
            // matters if it held something else, in which case the switch shows true while
            // buttonProperties omits the key.
            BooleanControl(
                label = "Enabled",
                value = enabled.value.toBooleanStrictOrNull() ?: true,
                onValueChange = { enabled.value = it.toString() }
            )
            ColorControl(
                label = "Background Color",
                value = backgroundColor.value,
                onValueChange = { backgroundColor.value = it }
            )
            ColorControl(
                label = "Content Color",
                value = contentColor.value,
                onValueChange = { contentColor.value = it }
            )
            ColorControl(
                label = "Border Color",
                value = borderColor.value,
                onValueChange = { borderColor.value = it }
            )
            // Edits round-trip through Float.toString, so "0" becomes "0.0" after the first
            // change; both parse to the same value. The 0f fallback matches the initial string.
            FloatControl(
                label = "Border Width",
                value = borderWidth.value.toFloatOrNull() ?: 0f,
                onValueChange = { borderWidth.value = it.toString() }
            )
            TextControl(
                label = "Shape",
                value = shape.value,
                onValueChange = { shape.value = it }
            )
            // Here the 8f fallback mirrors the initial "8", and the padding controls below follow
            // the same pattern with their own starting values.
            FloatControl(
                label = "Corner Radius",
                value = cornerRadius.value.toFloatOrNull() ?: 8f,
                onValueChange = { cornerRadius.value = it.toString() }
            )
            TextControl(
                label = "Horizontal Arrangement",
                value = horizontalArrangement.value,
                onValueChange = { horizontalArrangement.value = it }
            )
            TextControl(
                label = "Vertical Alignment",
                value = verticalAlignment.value,
                onValueChange = { verticalAlignment.value = it }
            )
            // FloatControl always writes back a parseable float string, so after any edit this
            // side is never dropped from contentPadding.
            FloatControl(
                label = "Content Padding Start",
                value = contentPaddingStart.value.toFloatOrNull() ?: 16f,
                onValueChange = { contentPaddingStart.value = it.toString() }
            )
            FloatControl(
                label = "Content Padding Top",
                value = contentPaddingTop.value.toFloatOrNull() ?: 12f,
                onValueChange = { contentPaddingTop.value = it.toString() }
            )
            FloatControl(
                label = "Content Padding End",
                value = contentPaddingEnd.value.toFloatOrNull() ?: 16f,
                onValueChange = { contentPaddingEnd.value = it.toString() }
            )
            FloatControl(
                label = "Content Padding Bottom",
                value = contentPaddingBottom.value.toFloatOrNull() ?: 12f,
                onValueChange = { contentPaddingBottom.value = it.toString() }
            )
        }

        // Button text control
        TextControl(
            label = "Button Text",
            value = buttonText.value,
            onValueChange = { buttonText.value = it }
        )

        // Separates the editing controls above from the rendered preview below.
        Divider(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))

        // Preview
        CataloguePreviewFromJson(
            json = propertiesJson,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Converts the editor's raw strings into the node map the preview renders. "type" is always
 * "Button", and every other key is added only when its string is non-empty. Boolean and numeric
 * fields must also parse, so unparsable text is silently dropped rather than failing. For example,
 * borderWidth "abc" gives toFloatOrNull null, so no borderWidth key appears and the renderer uses
 * whatever it does when the key is absent.
 */
private fun buttonProperties(
    modifierMap: Map<String, Any>,
    onClick: String,
    enabled: String,
    backgroundColor: String,
    contentColor: String,
    borderColor: String,
    borderWidth: String,
    shape: String,
    cornerRadius: String,
    horizontalArrangement: String,
    verticalAlignment: String,
    buttonText: String,
    contentPaddingStart: String,
    contentPaddingTop: String,
    contentPaddingEnd: String,
    contentPaddingBottom: String,
): Map<String, Any> = buildMap {
    put("type", "Button")
    if (modifierMap.isNotEmpty()) put("modifier", modifierMap)
    if (onClick.isNotEmpty()) put("onClick", onClick)
    // Strict parsing accepts only lowercase "true" or "false". Anything else, such as "True",
    // leaves out the key.
    if (enabled.isNotEmpty()) enabled.toBooleanStrictOrNull()?.let { put("enabled", it) }
    if (backgroundColor.isNotEmpty()) put("backgroundColor", backgroundColor)
    if (contentColor.isNotEmpty()) put("contentColor", contentColor)
    if (borderColor.isNotEmpty()) put("borderColor", borderColor)
    // Floats are stored as numbers, not strings, so "2" becomes 2.0 in the map.
    if (borderWidth.isNotEmpty()) borderWidth.toFloatOrNull()?.let { put("borderWidth", it) }
    if (shape.isNotEmpty()) put("shape", shape)
    if (cornerRadius.isNotEmpty()) cornerRadius.toFloatOrNull()?.let { put("cornerRadius", it) }
    if (horizontalArrangement.isNotEmpty()) put("horizontalArrangement", horizontalArrangement)
    if (verticalAlignment.isNotEmpty()) put("verticalAlignment", verticalAlignment)

    // Content padding
    val paddingStart = contentPaddingStart.toFloatOrNull()
    val paddingTop = contentPaddingTop.toFloatOrNull()
    val paddingEnd = contentPaddingEnd.toFloatOrNull()
    val paddingBottom = contentPaddingBottom.toFloatOrNull()
    // Each side is parsed independently. With start "16", top "", end "16" and bottom "x", only
    // start and end parse, giving contentPadding {start: 16.0, end: 16.0}. If no side parses, no
    // contentPadding key is written.
    if (paddingStart != null || paddingTop != null || paddingEnd != null || paddingBottom != null) {
        val padding = buildMap {
            paddingStart?.let { put("start", it) }
            paddingTop?.let { put("top", it) }
            paddingEnd?.let { put("end", it) }
            paddingBottom?.let { put("bottom", it) }
        }
        if (padding.isNotEmpty()) put("contentPadding", padding)
    }

    // The button text is passed as a Text child
    if (buttonText.isNotEmpty()) {
        // The label becomes a single Text child node. With empty text no children key is written,
        // so the button is rendered without content.
        put("children", listOf(mapOf("type" to "Text", "content" to buttonText)))
    }
}
