/*
 * Lets the user pick one component sample from a horizontally scrolling strip of names and shows
 * that sample beneath the strip. Tapping a name stores that name's position in the samples list.
 * The body then calls the lambda paired with the stored position, so only one sample is composed
 * at a time. The choice is kept with rememberSaveable, so it survives saved-state restoration.
 */
package com.evritec.composeremote.catalogue

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.composeunstyled.Text
import com.evritec.composeremote.catalogue.controls.BoxSample
import com.evritec.composeremote.catalogue.controls.ButtonSample
import com.evritec.composeremote.catalogue.controls.ColumnSample
import com.evritec.composeremote.catalogue.controls.ImageSample
import com.evritec.composeremote.catalogue.controls.RowSample
import com.evritec.composeremote.catalogue.controls.SpacerSample
import com.evritec.composeremote.catalogue.controls.TextSample

/**
 * The saved choice is a position in this list, so the order here decides which sample a saved
 * index opens, and index 0 is the default.
 */
private val samples: List<Pair<String, @Composable () -> Unit>> = listOf(
    "Box" to { BoxSample() },
    "Button" to { ButtonSample() },
    "Column" to { ColumnSample() },
    "Image" to { ImageSample() },
    "Row" to { RowSample() },
    "Spacer" to { SpacerSample() },
    "Text" to { TextSample() }
)

/** The component catalogue: the samples by name, and the chosen one with its controls and live preview. */
@Composable
fun ComponentCatalogueScreen(modifier: Modifier = Modifier) {
    var chosen by rememberSaveable { mutableStateOf(0) }
    Column(modifier) {
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            // Padding before background leaves a 4 dp gap outside the tile. The padding after
            // clickable sits inside both the fill and the tap area, which enlarges the target. The
            // chosen index gets the accent fill with white text, and the others get the light fill
            // with black text.
            samples.forEachIndexed { index, (name, _) ->
                Text(
                    name,
                    Modifier.padding(4.dp)
                        .background(if (index == chosen) Color(0xFFB23A48) else Color(0xFFE0E0E0))
                        .clickable { chosen = index }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    color = if (index == chosen) Color.White else Color.Black
                )
            }
        }
        samples[chosen].second()
    }
}
