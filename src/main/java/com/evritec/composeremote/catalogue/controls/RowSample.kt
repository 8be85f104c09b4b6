/*
 * Builds a Row description from user-edited state, encodes it to a JSON string and shows a preview
 * rendered from that string. Each control writes into its own remembered state; the write triggers
 * recomposition, which rebuilds the map through map() and encodes it again when it changed. The
 * editing controls and the preview share one vertically scrolling column, so the preview follows
 * the latest inputs.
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
fun RowSample(modifier: Modifier = Modifier) {
    var childContent1 by remember { mutableStateOf("Child Content 1") }
    var childContent2 by remember { mutableStateOf("Child Content 2") }
    var horizontalArrangement by remember { mutableStateOf("Start") }
    var verticalAlignment by remember { mutableStateOf("Top") }
    // Stores the inverse of the expanded flag; starting at false means the Modifier section opens
    // expanded, and the new expanded value from onExpandToggle is negated back in.
    var collapsed by remember { mutableStateOf(false) }
    // Starts empty, so no modifier key is emitted until ModifierControl reports a map.
    var modifierMap by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    val rowMap = map(
        modifierMap = modifierMap,
        childContent1 = childContent1,
        childContent2 = childContent2,
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment
    )

    // map() returns a fresh map on every recomposition, but remember compares its key by equality
    // and map equality is by content, so encoding only runs again when some value actually
    // changed.
    val rowJsonString = remember(rowMap) {
        json.encodeToString(rowMap)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        CollapsableControl(
            title = "Modifier",
            isExpanded = !collapsed,
            onExpandToggle = { collapsed = !it }
        ) {
            // Modifier Control
            ModifierControl { modifierMap = it }
        }

        // Child Content 1
        TextControl(label = "Child 1", value = childContent1) {
            // Each TextControl callback only replaces its state; rebuilding the map and JSON
            // follows from the recomposition that the write causes.
            childContent1 = it
        }

        // Child Content 2
        TextControl(label = "Child 2", value = childContent2) {
            childContent2 = it
        }

        // Horizontal Arrangement
        TextControl(label = "Horizontal Arrangement", value = horizontalArrangement) {
            horizontalArrangement = it
        }

        // Vertical Alignment
        TextControl(label = "Vertical Alignment", value = verticalAlignment) {
            verticalAlignment = it
        }

        // Divider before preview
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
        )

        // Preview Control
        CataloguePreviewFromJson(
            json = rowJsonString,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Assembles the plain map shape that is encoded and handed to the preview. type is always Row;
 * modifier, horizontalArrangement and verticalAlignment are left out when empty, so clearing a
 * field removes its key instead of sending an empty string.
 */
private fun map(
    modifierMap: Map<String, Any>,
    childContent1: String,
    childContent2: String,
    horizontalArrangement: String,
    verticalAlignment: String
) = buildMap {
    put("type", "Row")

    if (modifierMap.isNotEmpty()) {
        put("modifier", modifierMap)
    }

    if (horizontalArrangement.isNotEmpty()) {
        put("horizontalArrangement", horizontalArrangement)
    }

    if (verticalAlignment.isNotEmpty()) {
        put("verticalAlignment", verticalAlignment)
    }

    // Six Text children alternate the two inputs, so each edit appears three times; with inputs A
    // and B the contents are A, B, A, B, A, B.
    put("children", listOf(
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),

        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2),
        mapOf("type" to "Text", "content" to childContent1),
        mapOf("type" to "Text", "content" to childContent2)
    ))
}
