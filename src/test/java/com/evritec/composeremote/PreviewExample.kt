/*
 * An example run that renders a layout in AppPreview on a real ComponentActivity, saving a
 * screenshot after each stage. The first stage shows the JSON below. The second switches to the
 * catalogue and replaces one sample's text before the next shot. shot waits for idle before
 * capturing, so each picture shows settled content.
 */
package com.evritec.composeremote

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import com.syviza.tools.funny.camera.StartApp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The layout library's example: AppPreview with a small JSON layout, then the component catalogue
 * with its Box sample edited; screenshots under target/screens/. Run: mvn -q test -Dtest=PreviewExample
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewExample {
    /**
     * An activity-backed rule is used because shot passes the activity itself to StartApp.shot.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * {title} is filled from the variables entry, and the modifier map pads, fills the width and
     * draws a rounded background behind the column.
     */
    private val layout = """
        {
          "variables": {"title": {"value": "Hello from JSON"}},
          "layout": {"type": "Column", "modifier": {"fillMaxWidth": true, "padding": {"all": 16},
                       "background": {"color": "#FFF3E0", "cornerRadius": 12}},
            "children": [
              {"type": "Text", "content": "{title}", "fontSize": 22, "fontWeight": "Bold", "color": "#6A1B9A"},
              {"type": "Text", "content": "Rendered by DynamicLayoutWithVariables"},
              {"type": "Button", "onClick": "go", "backgroundColor": "#FFC107", "children": [{"type": "Text", "content": "A button"}]}
            ]}
        }
    """.trimIndent()

    private fun shot(name: String) {
        compose.waitForIdle()
        // Prints the shot's name next to whatever StartApp.shot returns for it.
        println("[example] $name -> " + StartApp.shot(compose.activity, name))
    }

    @Test
    fun preview() {
        compose.setContent { AppPreview(layout) }
        shot("example-1-json-preview")
        compose.onNodeWithText("Catalogue preview").performClick()
        // The field is found by being editable and holding "Child Content 1". It is scrolled into
        // view before its text is replaced.
        compose.onNode(hasSetTextAction() and hasText("Child Content 1")).performScrollTo().performTextReplacement("Edited in the catalogue")
        shot("example-2-catalogue-box-sample")
    }
}
