/*
 * Builds an interactive editor for a Box sample. Controls edit the modifier, the child text and
 * the content alignment, and these are combined into a map, encoded as a JSON string and handed to
 * CataloguePreviewFromJson below a divider. Each edit updates remembered state, which recomposes
 * the screen and rebuilds the map. The map is encoded again only when its content changes.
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evritec.composeremote.utils.json
import kotlinx.serialization.encodeToString

@Composable
fun BoxSample(
    modifier: Modifier = Modifier
) {
    var childContent1 by remember { mutableStateOf("Child Content 1") }
    var contentAlignment by remember { mutableStateOf("Center") }
    var showModifierControl by remember { mutableStateOf(false) }
    // Holds the map ModifierControl last reported. While it is empty, no modifier key is written.
    var modifierJson by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    val jsonElements = map(modifierJson, childContent1, contentAlignment)

    // Keyed on the map, which compares by content, so a rebuilt but equal map reuses the cached
    // string instead of encoding again.
    val jsonContent = remember(jsonElements) {
        json.encodeToString(jsonElements)
    }

    Column(
        modifier = modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CollapsableControl("Modifier", showModifierControl, {showModifierControl = it}) {
            ModifierControl(
                onModifierUpdated = {
                    modifierJson = it
                },
            )
        }

        TextControl(
            label = "Child",
            value = childContent1,
            onValueChange = {
                childContent1 = it
            }
        )

        TextControl(
            label = "Content Alignment",
            value = contentAlignment,
            onValueChange = {
                contentAlignment = it
            }
        )

        Divider(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp))

        CataloguePreviewFromJson(json = jsonContent, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Builds the description of a Box with exactly one Text child, leaving out optional keys when they
 * are empty. For example, an empty modifier map, child "Hi" and alignment "" give
 * {"type":"Box","children":[{"type":"Text","content":"Hi"}]}.
 */
private fun map(
    modifierJson: Map<String, Any>,
    childContent1: String,
    contentAlignment: String
): Map<String, Any> {
    return mutableMapOf<String, Any>().apply {
        put("type", "Box")
        if (modifierJson.isNotEmpty()) {
            put("modifier", modifierJson)
        }
        // Clearing the alignment field drops the key entirely instead of sending an empty string.
        if (contentAlignment.isNotEmpty()) {
            put("contentAlignment", contentAlignment)
        }
        put(
            "children",
            listOf(
                mutableMapOf<String, Any>().apply {
                    put("type", "Text")
                    put("content", childContent1)
                }
            )
        )
    }
}
