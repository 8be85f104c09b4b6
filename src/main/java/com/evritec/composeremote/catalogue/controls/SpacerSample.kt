/*
 * Shows a live preview of a Spacer whose modifier the user edits. The modifier editor's callback
 * stores a map in state, and each recomposition rebuilds a Column-and-Row layout description from
 * it. That description is encoded to JSON and handed to the catalogue preview, so a modifier
 * change flows through mapSpacerSample, the encoder and the preview in that order.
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
fun SpacerSample(modifier: Modifier = Modifier) {
    // Stored inverted: false means the modifier panel is shown, because isExpanded passes the
    // negation and the toggle callback stores the negation back.
    var isExpandedModifierControl by remember { mutableStateOf(false) }
    var modifierMap by remember { mutableStateOf<Map<String, Any>>(emptyMap()) }

    val spacerSample = mapSpacerSample(modifierMap)

    // Map equality compares contents, so a rebuilt map with the same entries reuses the cached
    // JSON instead of encoding again.
    val spacerJson = remember(spacerSample) {
        json.encodeToString(spacerSample)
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
            isExpanded = !isExpandedModifierControl,
            onExpandToggle = { isExpandedModifierControl = !it }
        ) {
            ModifierControl {
                modifierMap = it
            }
        }

        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
        )

        CataloguePreviewFromJson(json = spacerJson, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Only the two Spacers in the Text 1/Text 2 gap and in the Row take the user's modifier. The
 * Spacer between the sections always keeps its own fixed modifier.
 */
private fun mapSpacerSample(modifierMap: Map<String, Any>): Map<String, Any> = buildMap {
    put("type", "Column")
    put("children", listOf(
        buildMap {
            put("type", "Text")
            put("content", "Spacer in Column:")
        },

        buildMap {
            put("type", "Text")
            put("content", "Text 1")
        },

        buildMap {
            put("type", "Spacer")
            // With an empty map the "modifier" key is left out entirely, rather than sent as an
            // empty object.
            if (modifierMap.isNotEmpty()) {
                put("modifier", modifierMap)
            }
        },

        buildMap {
            put("type", "Text")
            put("content", "Text 2")
        },

        buildMap {
            put("type", "Spacer")
            // Fixed height of 32 separates the Column demo from the Row demo, whatever the user
            // picks.
            put("modifier", buildMap {
                put("height", 32)
            })
        },

        buildMap {
            put("type", "Text")
            put("content", "Spacer in Row:")
        },

        buildMap {
            put("type", "Row")
            put("children", listOf(
                buildMap {
                    put("type", "Text")
                    put("content", "Left Text")
                },

                buildMap {
                    // Same rule as the Column Spacer: the key exists only when the user has set
                    // some modifier.
                    put("type", "Spacer")
                    if (modifierMap.isNotEmpty()) {
                        put("modifier", modifierMap)
                    }
                },

                buildMap {
                    put("type", "Text")
                    put("content", "Right Text")
                }
            ))
        }
    ))
}
