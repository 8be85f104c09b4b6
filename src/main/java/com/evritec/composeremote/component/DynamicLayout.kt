/*
 * Renders a layout held as a property map by picking a composable from its "type" entry.
 * DynamicLayoutWithVariables installs merged variables, a dark-theme flag and a click handler for
 * descendants, then passes the layout to DynamicComponent. DynamicComponent adds the current
 * variables to the props, resolves a "{name}" type through the "variables" map and dispatches to
 * the matching component.
 */
package com.evritec.composeremote.component

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.evritec.composeremote.component.features.FeaturesTable
import com.evritec.composeremote.utils.LayoutVariables
import com.evritec.composeremote.utils.getVariable
import com.evritec.composeremote.utils.localVariables

@Composable
fun DynamicLayoutWithVariables(
    layoutWithVariables: LayoutWithVariables,
    sharedVariables: Map<String, Any> = emptyMap(),
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {}
) {
    // With Map plus, the right-hand map wins on duplicate keys, so shared variables override
    // themes, which override the layout's own variables.
    LayoutVariables.setVariables((layoutWithVariables.variables + layoutWithVariables.themes) + sharedVariables) {
        // An explicit localDarkTheme value is kept, and the system setting applies only when it is
        // null; providing the result gives descendants a non-null flag.
        val dark = localDarkTheme.current ?: isSystemInDarkTheme()
        CompositionLocalProvider(localDarkTheme provides dark) {
            ProvideClickHandler(onClick) {
                DynamicComponent(layoutWithVariables.layout + localVariables.current, modifier = modifier)
            }
        }
    }
}

@Composable
fun DynamicComponent(
    map: Map<String, Any>,
    modifier: Modifier = Modifier
) {
    val variables = localVariables.current
    // Variable entries override layout keys of the same name.
    val props = map + variables

    val type = runCatching { props["type"] }
        .onFailure {
            println("Error: ${it.message} - type")
        }
        .getOrNull()

    // A missing key and a null value both end up as an empty type, which matches no branch below.
    val input = if (type == null && !props.containsKey("type")) "" else type
    // A type written as "{name}" is looked up in the "variables" map
    val output =
        if (input is String && input.startsWith("{") && input.endsWith("}")) {
            // Strips the braces, so "{logo}" becomes "logo".
            val result = input.substring(1, input.lastIndex)
            val withVar =
                if (result.contains("#")) {
                    resolveNestedVariable(props["variables"] as Map<String, Any?>, result)
                } else {
                    val variable = props["variables"] as? Map<String, Any> ?: emptyMap()
                    getVariable(variable, result)
                }
            // A non-string lookup result becomes "", so nothing is rendered.
            withVar as? String ?: ""
        } else {
            input as? String ?: ""
        }

    when (val key = withVariables(output, props, "type".startsWith("gradient")) as String) {
        "Spacer" -> Spacer(props, modifier)
        "Box" -> Box(props, modifier)
        "Row" -> Row(props, modifier)
        "Text" -> Text(props, modifier)
        "HorizontalPager" -> HorizontalPager(props, modifier)
        "Image" -> Image(props, modifier)
        "FeaturesTable" -> FeaturesTable(props, modifier)
        "GradientBox" -> SimpleGradientBox(props, modifier)
        "Button" -> Button(props, modifier)
        "Column" -> Column(props, modifier)
        else -> { /* no-op */ }
    }
}
