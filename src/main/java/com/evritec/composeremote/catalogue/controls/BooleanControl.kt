/*
 * Renders a labelled checkbox that keeps its checked state locally and reports it through
 * onValueChange on every toggle. Both the whole row and the checkbox itself can flip the state.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.composeunstyled.Text

@Composable
fun BooleanControl(
    label: String,
    value: Boolean = false,
    onValueChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // value only sets the starting state on first composition. After that, the remembered state is
    // what the checkbox shows.
    var checked by remember { mutableStateOf(value) }

    Row(
        modifier = modifier.padding(vertical = 4.dp).clickable {
            checked = !checked
            onValueChange(checked)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("$label:", modifier = Modifier.padding(end = 8.dp))
        Checkbox(checked = checked, onCheckedChange = {
            checked = it
            onValueChange(checked)
        })
    }
}
