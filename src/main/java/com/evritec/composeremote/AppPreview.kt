/*
 * Renders a preview screen that switches between a layout decoded from a JSON string and a
 * component catalogue. AppPreview keeps the chosen ViewMode in remembered state, turns it into a
 * string for the RadioGroup with toStringValue, and turns the group's string back into a mode with
 * ViewMode.fromString. AnimatedContent then swaps the body whenever that state changes.
 * JsonPreview decodes the JSON once per distinct string and hands the result to
 * DynamicLayoutWithVariables, while the private RadioButton draws a round indicator and a label
 * inside the library's RadioButton.
 */
package com.evritec.composeremote

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.composeunstyled.RadioButton
import com.composeunstyled.RadioGroup
import com.composeunstyled.Text
import com.evritec.composeremote.catalogue.ComponentCatalogueScreen
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.utils.json

/**
 * The group's value and each button's value both come from this mapping, so a button shows as
 * selected only when its string matches the group's string exactly.
 */
fun ViewMode.toStringValue(): String = when (this) {
    ViewMode.JsonPreview -> "json"
    ViewMode.CataloguePreview -> "catalogue"
}

@Composable
fun AppPreview(jsonString: String) {
    // The mode starts as JsonPreview, and remember keeps it across recompositions but not across
    // configuration changes.
    var previewState by remember {
        mutableStateOf<ViewMode>(ViewMode.JsonPreview)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RadioGroup(
            value = previewState.toStringValue(),
            onValueChange = { previewString: String ->
                    previewState = ViewMode.fromString(previewString)
            },
            contentDescription = "Select preview mode",
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "Select preview mode:",
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    RadioButton(label = "Json preview",
                        value = ViewMode.JsonPreview.toStringValue(),
                        checked = previewState == ViewMode.JsonPreview
                    )
                    RadioButton(label = "Catalogue preview",
                        value = ViewMode.CataloguePreview.toStringValue(),
                        checked = previewState == ViewMode.CataloguePreview
                    )
                }
            }
        }

        // The lambda switches on its own argument rather than on previewState, so the outgoing
        // content keeps rendering its own mode during the transition.
        AnimatedContent(previewState) {
            when (it) {
                ViewMode.CataloguePreview -> {
                    ComponentCatalogueScreen()
                }
                ViewMode.JsonPreview -> {
                    JsonPreview(
                        jsonString = jsonString
                    )
                }
            }
        }
    }
}

@Composable
fun JsonPreview(
    jsonString: String,
    map: Map<String, Any> = emptyMap(),
    modifier: Modifier = Modifier
) {
    // Keying remember on jsonString means a change to map alone does not trigger a new decode.
    val layoutWithVariables: LayoutWithVariables = remember(jsonString) {
        // Any decode exception is caught, and the message is printed. For example, an empty or
        // malformed string falls back to a layout with empty variables and an empty layout map, so
        // the screen renders nothing instead of crashing.
        runCatching {
            json.decodeFromString<LayoutWithVariables>(jsonString)
        }
            .onFailure {
                println("error: ${it.message}")
            }.getOrNull() ?: LayoutWithVariables(variables = emptyMap(), layout = emptyMap())
    }
    DynamicLayoutWithVariables(layoutWithVariables, map, modifier)
}

/**
 * The call inside resolves to the library RadioButton because it passes shape, contentPadding and
 * a content lambda, which this overload does not accept.
 */
@Composable
private fun RadioButton(
    value: String,
    checked: Boolean,
    label: String = "Json preview",
) {
    RadioButton(
        value = value,
        shape = RoundedCornerShape(8.dp),
        contentPadding = PaddingValues(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The outer 20dp circle is filled with the accent colour when checked and white otherwise.
        // The white inner dot is hidden with alpha rather than removed, so the layout does not
        // shift when selection changes.
        Box(
            modifier = Modifier
                .size(20.dp)
                .shadow(4.dp, shape = CircleShape)
                .clip(CircleShape)
                .background(
                    if (checked) Color(0xFFB23A48)
                    else Color.White
                ),
            contentAlignment = Alignment.Center
        ) {
            // Inner dot, only visible when selected
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .alpha(if (checked) 1f else 0f)
                    .background(Color.White)
            )
        }
        Spacer(modifier = Modifier.width(16.dp))

        // With maxLines set to 1, a long label stays on a single line.
        Text(
            text = label,
            maxLines = 1,
        )
    }
}
