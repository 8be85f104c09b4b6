/*
 * Lets a user edit layout settings (size, fill flags, padding, scroll flags and a background) and
 * reports them upward as a plain string-keyed map. Each setting lives in its own remembered state,
 * and the editors below write into that state through their change callbacks. A keyed remember
 * rebuilds the map whenever any setting changes. A LaunchedEffect keyed on that map then hands it
 * to onModifierUpdated, so the caller gets one map on first composition and a new one after each
 * edit. The section expand flags stay out of the map and never trigger a report.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.composeunstyled.Text

/**
 * Composable editor whose onModifierUpdated receives maps keyed by "width", "height", "size", the
 * three fill flags and the two scroll flags, plus an optional nested "padding" map and an optional
 * "background" map.
 */
@Composable
fun ModifierControl(
    modifier: Modifier = Modifier,
    onModifierUpdated: (Map<String, Any>) -> Unit
) {
    // --- state ---
    var width by remember { mutableStateOf<Int?>(null) }
    // Null means the setting is unset, so its key is left out of the reported map; zero is not
    // null and is still sent.
    var height by remember { mutableStateOf<Int?>(null) }
    var sizeDp by remember { mutableStateOf<Int?>(null) }

    // Fill flags are plain booleans, so all three are reported on every update, false ones
    // included.
    var fillMaxWidth by remember { mutableStateOf(true) }
    var fillMaxHeight by remember { mutableStateOf(false) }
    var fillMaxSize by remember { mutableStateOf(false) }

    // These starting values make the first report carry padding {all=8, top=0, bottom=0}, while
    // the sides that start null are omitted.
    var paddingAll by remember { mutableStateOf<Int?>(8) }
    var paddingHorizontal by remember { mutableStateOf<Int?>(null) }
    var paddingVertical by remember { mutableStateOf<Int?>(null) }
    var paddingStart by remember { mutableStateOf<Int?>(null) }
    var paddingTop by remember { mutableStateOf<Int?>(0) }
    var paddingEnd by remember { mutableStateOf<Int?>(null) }
    var paddingBottom by remember { mutableStateOf<Int?>(0) }

    // Both scroll flags start true, so the first report already asks for scrolling in both
    // directions.
    var verticalScroll by remember { mutableStateOf(true) }
    var horizontalScroll by remember { mutableStateOf(true) }

    // Only BackgroundEditor's callback fills this, and while it stays empty no "background" key is
    // sent.
    var background by remember { mutableStateOf(emptyMap<String, Any?>()) }

    // --- collapse states ---
    var sizeExpanded by remember { mutableStateOf(true) }
    // Only the Size section starts open, and these flags only drive the CollapsableControl
    // sections.
    var fillExpanded by remember { mutableStateOf(false) }
    var paddingExpanded by remember { mutableStateOf(false) }
    var scrollExpanded by remember { mutableStateOf(false) }
    var backgroundExpanded by remember { mutableStateOf(false) }

    // --- serialize state into map ---
    val modMap = remember(
        width, height, sizeDp,
        fillMaxWidth, fillMaxHeight, fillMaxSize,
        paddingAll, paddingHorizontal, paddingVertical, paddingStart, paddingTop, paddingEnd, paddingBottom,
        verticalScroll, horizontalScroll,
        background
    ) {
        // Every setting must be listed among the remember keys above; a setting missing there
        // would leave the cached map stale after an edit, and no update would be sent. buildMap
        // keeps insertion order, so keys appear in the order they are put.
        buildMap {
            // A value of 0 is non-null and is still put, so only clearing a field removes its key.
            width?.let { put("width", it) }
            height?.let { put("height", it) }
            sizeDp?.let { put("size", it) }

            // With the defaults this gives fillMaxWidth=true, fillMaxHeight=false,
            // fillMaxSize=false, verticalScroll=true and horizontalScroll=true.
            put("fillMaxWidth", fillMaxWidth)
            put("fillMaxHeight", fillMaxHeight)
            put("fillMaxSize", fillMaxSize)

            put("verticalScroll", verticalScroll)
            put("horizontalScroll", horizontalScroll)

            // Padding sides are grouped into their own map, which the caller reads under the
            // single "padding" key.
            val padding = buildMap<String, Any> {
                paddingAll?.let { put("all", it) }
                paddingHorizontal?.let { put("horizontal", it) }
                paddingVertical?.let { put("vertical", it) }
                paddingStart?.let { put("start", it) }
                paddingTop?.let { put("top", it) }
                paddingEnd?.let { put("end", it) }
                paddingBottom?.let { put("bottom", it) }
            }
            // When every side is null the "padding" key is dropped entirely rather than sending an
            // empty map.
            if(padding.isNotEmpty()) put("padding", padding)

            // Background entries may hold null values because the state is typed Map<String,
            // Any?>, and the map is forwarded as it stands.
            if(background.isNotEmpty()) put("background", background)
        }
    }

    // Keyed on the map, the effect restarts only when remember produces a new map, which happens
    // after some setting changed. On first composition it runs once with the default map.
    LaunchedEffect(modMap) {
        onModifierUpdated.invoke(modMap)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Modifier Controls", fontSize = 16.sp)

        // Each section pairs a title with its expand flag, and the toggle callback writes the new
        // flag back into remembered state so it survives recomposition.
        CollapsableControl(
            title = "Size",
            isExpanded = sizeExpanded,
            onExpandToggle = { sizeExpanded = it }
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // The current state goes in as initial, and each change writes that state, which
                // feeds the remember keys and so the next report.
                IntControl(
                    label = "Width",
                    initial = width,
                    onValueChange = { width = it }
                )
                IntControl(
                    label = "Height",
                    initial = height,
                    onValueChange = { height = it }
                )
                IntControl(
                    label = "Size",
                    initial = sizeDp,
                    onValueChange = { sizeDp = it }
                )
            }
        }

        CollapsableControl(
            title = "Fill",
            isExpanded = fillExpanded,
            onExpandToggle = { fillExpanded = it }
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // The shown flag and the reported flag come from the same state, because the value
                // is passed in and new values are written straight back to it.
                BooleanControl(
                    label = "Fill Max Width",
                    value = fillMaxWidth,
                    onValueChange = { fillMaxWidth = it }
                )
                BooleanControl(
                    label = "Fill Max Height",
                    value = fillMaxHeight,
                    onValueChange = { fillMaxHeight = it }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // Fill Max Size sits in its own row and is reported separately from the width and
                // height fill flags, with no check between them.
                BooleanControl(
                    label = "Fill Max Size",
                    value = fillMaxSize,
                    onValueChange = { fillMaxSize = it }
                )
            }
        }

        CollapsableControl(
            title = "Padding",
            isExpanded = paddingExpanded,
            onExpandToggle = { paddingExpanded = it }
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // "All" starts at 8 and can be set alongside the per-side values; every non-null
                // value is reported next to the others in the padding map.
                IntControl(
                    label = "All",
                    initial = paddingAll,
                    onValueChange = { paddingAll = it }
                )
                IntControl(
                    label = "Horizontal",
                    initial = paddingHorizontal,
                    onValueChange = { paddingHorizontal = it }
                )
                IntControl(
                    label = "Vertical",
                    initial = paddingVertical,
                    onValueChange = { paddingVertical = it }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                IntControl(
                    label = "Start",
                    initial = paddingStart,
                    onValueChange = { paddingStart = it }
                )
                IntControl(
                    label = "Top",
                    initial = paddingTop,
                    onValueChange = { paddingTop = it }
                )
                IntControl(
                    label = "End",
                    initial = paddingEnd,
                    onValueChange = { paddingEnd = it }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                IntControl(
                    label = "Bottom",
                    initial = paddingBottom,
                    onValueChange = { paddingBottom = it }
                )
            }
        }

        CollapsableControl(
            title = "Scroll",
            isExpanded = scrollExpanded,
            onExpandToggle = { scrollExpanded = it }
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Absolute.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                BooleanControl(
                    label = "Vertical Scroll",
                    value = verticalScroll,
                    onValueChange = { verticalScroll = it }
                )
                BooleanControl(
                    label = "Horizontal Scroll",
                    value = horizontalScroll,
                    onValueChange = { horizontalScroll = it }
                )
            }
        }

        CollapsableControl(
            title = "Background",
            isExpanded = backgroundExpanded,
            onExpandToggle = { backgroundExpanded = it }
        ) {
            // No current background is passed in, and each callback replaces the whole background
            // map instead of merging into it.
            BackgroundEditor(
                onBackgroundUpdated = { bg ->
                    background = bg
                }
            )
        }
    }
}
