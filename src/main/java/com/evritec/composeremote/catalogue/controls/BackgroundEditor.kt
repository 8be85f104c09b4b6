/*
 * Builds a background description as a map and hands it to the caller each time any edited value
 * changes. The composable keeps its own remembered state for a flat color, a gradient toggle, a
 * list of gradient stops, start and end coordinates and a corner radius. A remembered block turns
 * that state into a map holding "linearGradient" or "color", plus "cornerRadius". A LaunchedEffect
 * keyed on the map passes it to the callback, while the controls below write straight back into
 * the state.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BackgroundEditor(
    modifier: Modifier = Modifier,
    onBackgroundUpdated: (Map<String, Any?>) -> Unit
) {
    var color by remember { mutableStateOf("") }
    var gradient by remember { mutableStateOf(false) }
    // Starts at 0, so "cornerRadius" is in the map by default; a null radius drops the key.
    var radius by remember { mutableStateOf<Int?>(0) }
    // A snapshot state list, so replacing, adding or removing a stop causes recomposition.
    val stops = remember {
        mutableListOf(
            GradientStop("#FF0000", 0f),
            GradientStop("#00FF00", 0.5f),
            GradientStop("#0000FF", 1f)
        ).toMutableStateList()
    }
    var startX by remember { mutableStateOf<Float?>(0f) }
    var startY by remember { mutableStateOf<Float?>(50f) }
    var endX by remember { mutableStateOf<Float?>(0f) }
    var endY by remember { mutableStateOf<Float?>(100f) }

    // The stops list object stays the same across edits, so a copy of it serves as the key; the
    // copy compares by contents, and any stop change rebuilds the map.
    val background = remember(color, gradient, stops.toList(), startX, startY, endX, endY, radius) {
        buildMap<String, Any?> {
            // Gradient takes precedence over color; with gradient off and a blank color, the map
            // holds at most "cornerRadius".
            if (gradient && stops.isNotEmpty()) {
                val cs = stops.map { mapOf("position" to it.position, "color" to it.color) }
                // A null coordinate is left out, so "start" or "end" can be an empty map.
                val startPoint = buildMap<String, Any> {
                    startX?.let { put("x", it) }
                    startY?.let { put("y", it) }
                }
                val endPoint = buildMap<String, Any> {
                    endX?.let { put("x", it) }
                    endY?.let { put("y", it) }
                }

                val lg = mapOf(
                    "colorStops" to cs,
                    "start" to startPoint,
                    "end" to endPoint
                )

                this["linearGradient"] = lg
            } else if (color.isNotBlank()) {
                put("color", color)
            }
            radius?.let { put("cornerRadius", it) }
        }
    }

    // Keyed on the map's equality, so the callback runs on first composition and after each
    // distinct change, not on every recomposition.
    LaunchedEffect(background) {
        onBackgroundUpdated(background)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        BooleanControl("Use Gradient", gradient, { gradient = it })
        
        if (gradient) {
            Column(modifier = Modifier.fillMaxWidth()) {
                stops.forEachIndexed { index, stop ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        ColorControl(
                            label = "C${index + 1}",
                            value = stop.color,
                            onValueChange = { stops[index] = stop.copy(color = it) },
                            modifier = Modifier.weight(1f)
                        )
                        FloatControl(
                            label = "S${index + 1}",
                            value = stop.position,
                            onValueChange = { stops[index] = stop.copy(position = it ?: 0f) },
                            modifier = Modifier.weight(1f)
                        )
                        // Removal is blocked below three stops, so at least two stops remain.
                        Button(onClick = { if(stops.size > 2) stops.removeAt(index) }, enabled = stops.size > 2) { Text("-") }
                    }
                }
                // New stop goes 0.1 past the highest position, capped at 1: stops at 0 and 0.3
                // give 0.4, while a stop at 1 gives 1.1, clamped to 1.
                Button(
                    onClick = {
                        val newPos = if (stops.isNotEmpty()) stops.maxOf { it.position } + 0.1f else 0.5f
                        stops.add(GradientStop("#FFFFFF", newPos.coerceAtMost(1f)))
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("+ Stop") }
            }
            
            // Gradient start and end points
            Column(modifier = Modifier.fillMaxWidth()) {
                // Each field keeps the text as typed. Empty text sets the coordinate to null, and
                // text that does not parse leaves the last number.
                FloatControl("Start X", startX, { startX = it })
                FloatControl("Start Y", startY, { startY = it })
            }

            Column(modifier = Modifier.fillMaxWidth()) {
                FloatControl("End X", endX, { endX = it })
                FloatControl("End Y", endY, { endY = it })
            }
        } else {
            // The flat color stays in state while the gradient is on and comes back when it is
            // turned off.
            ColorControl("Color", color, { color = it })
        }
        
        IntControl("Corner Radius", radius, { radius = it })
    }
}
