/*
 * A decimal input field that keeps the typed text in local state and passes a parsed Float to the
 * caller. Each edit stores the raw text first. It then either reports the parsed number, reports
 * null when the field is empty, or shows a red error line and reports nothing.
 */
package com.evritec.composeremote.catalogue.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.composeunstyled.Text

@Composable
fun FloatControl(
    label: String,
    value: Float? = null,
    onValueChange: (Float?) -> Unit,
    modifier: Modifier = Modifier
) {
    // The text comes from value only on first composition, because remember has no key; later
    // changes to value do not replace what the field shows.
    var textState by remember { mutableStateOf(value?.toString() ?: "") }
    // True only while the field holds non-empty text that fails to parse.
    var invalidState by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("$label:", modifier = Modifier.padding(end = 8.dp))

            // The edit handler is remembered per onValueChange instance, so passing a new callback
            // builds a new handler.
            BasicTextField(
                value = textState,
                onValueChange = remember(onValueChange) {
                    { newValue ->
                        textState = newValue
                        // For "3.5" this clears the error and reports 3.5f.
                        newValue.toFloatOrNull()?.also {
                            invalidState = false
                            onValueChange(it)
                        } ?: run {
                            // For "-" or "abc" this sets the error and sends no callback, so the
                            // caller keeps its last number.
                            invalidState = newValue.isNotEmpty()
                            // Clearing the field is the only non-number case that reaches the
                            // caller, and it arrives as null.
                            if (newValue.isEmpty()) {
                                onValueChange(null)
                            }
                        }
                    }
                },
                modifier = Modifier.width(80.dp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                decorationBox = { innerTextField ->
                    Box(
                        modifier = Modifier
                            .padding(4.dp)
                    ) {
                        innerTextField()
                    }
                }
            )
        }
        // Appears below the row, so the column grows by one line while the text is invalid.
        if (invalidState) {
            Text(
                text = "Please enter a valid decimal number",
                color = Color.Red,
            )
        }
    }
}
