/*
 * Lets a user edit an Image component's properties and see a live preview. Each text field and the
 * modifier editor write to their own remembered state; every recomposition rebuilds a description
 * map from that state, encodes it as JSON and passes the string to the preview. The private map
 * builder decides which keys appear, so fields left empty are not sent.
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
fun ImageSample(
    modifier: Modifier = Modifier
) {
    val src = remember { mutableStateOf("https://picsum.photos/300/200") }
    val contentDescription = remember { mutableStateOf("Sample image") }
    // Free text: the value goes into the description as typed, with no check against known scale
    // names.
    val contentScale = remember { mutableStateOf("Fit") }
    
    val modifierExpanded = remember { mutableStateOf(false) }
    // Starts empty, so no "modifier" key is sent until ModifierControl first reports a map.
    val modifierMap = remember { mutableStateOf(emptyMap<String, Any>()) }

    val map = map(modifierMap.value, src.value, contentDescription.value, contentScale.value)
    // Keyed on the map's contents, so encoding reruns only when a field actually changes, not on
    // recompositions that rebuild an equal map.
    val composableJson = remember(map) { json.encodeToString(map) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        CollapsableControl(
            title = "Modifier",
            isExpanded = modifierExpanded.value,
            onExpandToggle = { modifierExpanded.value = it }
        ) {
            ModifierControl(
                onModifierUpdated = { modifierMap.value = it },
            )
        }

        TextControl(
            label = "Source URL",
            value = src.value,
            onValueChange = { src.value = it }
        )
        
        TextControl(
            label = "Content Description",
            value = contentDescription.value,
            onValueChange = { contentDescription.value = it }
        )
        
        TextControl(
            label = "Content Scale",
            value = contentScale.value,
            onValueChange = { contentScale.value = it }
        )

        Divider(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))

        // The preview is driven only by the encoded string, so it shows exactly what the
        // description holds.
        CataloguePreviewFromJson(
            json = composableJson,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

// Builds the Image component description, leaving out empty fields.
private fun map(
    modifierMap: Map<String, Any>,
    src: String,
    contentDescription: String,
    contentScale: String
): Map<String, Any> {
    // "type" is always written; with all three text fields cleared and no modifier, the result is
    // just {"type" to "Image"}.
    return buildMap {
        put("type", "Image")
        if (modifierMap.isNotEmpty()) put("modifier", modifierMap)
        if (src.isNotEmpty()) put("src", src)
        if (contentDescription.isNotEmpty()) put("contentDescription", contentDescription)
        if (contentScale.isNotEmpty()) put("contentScale", contentScale)
    }
}
