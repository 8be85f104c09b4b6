/*
 * Builds an interactive sample for a Column: editable state for a modifier map and two text values
 * is turned into a map that describes a Column, encoded to JSON and passed to
 * CataloguePreviewFromJson for display. Each edit in the controls writes to state, which triggers
 * recomposition, a rebuilt map and a fresh preview.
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
import kotlinx.serialization.encodeToString

@Composable
fun ColumnSample(modifier: Modifier = Modifier) {
    var childContent1 by remember { mutableStateOf("Child Content 1") }
    var childContent2 by remember { mutableStateOf("Child Content 2") }
    var isModifierExpanded by remember { mutableStateOf(false) }
    // Starts empty, so the description has no "modifier" key until ModifierControl first passes a
    // map.
    var modifierMap by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    // Rebuilt on every recomposition from the current state.
    val sampleMap = map(modifierMap, childContent1, childContent2)
    // remember compares its key by equality, so the JSON is re-encoded only when the map's
    // contents change, not merely because a new map instance was built.
    val sampleJson = remember(sampleMap) {
        json.encodeToString(sampleMap)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Expansion state lives here, so the section stays open or closed across recompositions.
        CollapsableControl(
            title = "Modifier",
            isExpanded = isModifierExpanded,
            onExpandToggle = {
                isModifierExpanded = it
            }
        ) {
            ModifierControl { modifierMap = it }
        }
        TextControl(
            label = "Child 1",
            value = childContent1,
            onValueChange = { childContent1 = it }
        )
        TextControl(
            label = "Child 2",
            value = childContent2,
            onValueChange = { childContent2 = it }
        )
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
        )
        CataloguePreviewFromJson(
            json = sampleJson,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Produces the description that is serialized into the preview JSON.
 */
private fun map(
    modifierMap: Map<String, Any>,
    childContent1: String,
    childContent2: String
): Map<String, Any> = buildMap {
    put("type", "Column")
    // With no modifier set, the result is only {"type": "Column", "children": [...]}, with no
    // empty "modifier" entry.
    if (modifierMap.isNotEmpty()) {
        put("modifier", modifierMap)
    }
    // Twelve Text children alternate between the two values, six each, so editing "Child 1"
    // changes the 1st, 3rd, 5th and later odd-numbered entries.
    put("children", listOf(
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2)
    ))
}
