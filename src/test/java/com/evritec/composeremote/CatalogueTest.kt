/*
 * Robolectric Compose tests for the layout catalogue. They cover switching between the JSON and
 * catalogue previews, each sample's editor updating its live preview, the background editor, the
 * collapsible control, the JSON builder's output and the colour picker's maths.
 */
package com.evritec.composeremote

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.IntSize
import com.composeunstyled.Text
import com.evritec.composeremote.catalogue.controls.BackgroundEditor
import com.evritec.composeremote.catalogue.controls.BoxSample
import com.evritec.composeremote.catalogue.controls.ButtonSample
import com.evritec.composeremote.catalogue.controls.CollapsableControl
import com.evritec.composeremote.catalogue.controls.ColumnSample
import com.evritec.composeremote.catalogue.controls.ImageSample
import com.evritec.composeremote.catalogue.controls.JsonBuilder
import com.evritec.composeremote.catalogue.controls.RowSample
import com.evritec.composeremote.catalogue.controls.SpacerSample
import com.evritec.composeremote.catalogue.controls.TextSample
import com.evritec.composeremote.catalogue.controls.createTextComponent
import io.github.bellaren.colorpicker.data.ColorRange
import io.github.bellaren.colorpicker.ext.darken
import io.github.bellaren.colorpicker.ext.lighten
import io.github.bellaren.colorpicker.helper.ColorPickerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    @get:Rule
    val compose = createComposeRule()

    /** Types into the field showing [old]; the field and the live preview then show [new]. */
    private fun edit(old: String, new: String) {
        // The field is found by its current text, so [old] must be the sample's default value and
        // must match exactly one editable node.
        compose.onNode(hasSetTextAction() and hasText(old)).performTextReplacement(new)
        compose.waitForIdle()
        // Requiring at least two matches, not one, is what proves the preview updated, since the
        // field alone gives one.
        assertTrue(compose.onAllNodesWithText(new).fetchSemanticsNodes().size >= 2)
    }

    @Test
    fun appPreviewSwitchesBetweenJsonAndCatalogue() {
        // The JSON preview is the starting mode, so its text shows before any click.
        compose.setContent { AppPreview("""{"layout": {"type": "Text", "content": "From JSON"}}""") }
        compose.onNodeWithText("From JSON").assertExists()
        compose.onNodeWithText("Catalogue preview").performClick()
        compose.onNodeWithText("From JSON").assertDoesNotExist()
        // A catalogue item is picked before switching back, and the JSON text must still return
        // afterwards.
        compose.onNodeWithText("Spacer").performClick()
        compose.onNodeWithText("Json preview").performClick()
        compose.onNodeWithText("From JSON").assertExists()
        assertEquals(ViewMode.CataloguePreview, ViewMode.fromString(ViewMode.CataloguePreview.toStringValue()))
    }

    @Test
    fun malformedJsonPreviewsNothing() {
        compose.setContent { JsonPreview("{ not json") }
        // An empty list of text nodes means the malformed JSON rendered no text at all.
        compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    /**
     * Each edit call starts from the sample's default text, so these strings must match the
     * samples' initial values.
     */
    @Test fun boxSample() { compose.setContent { BoxSample() }; edit("Child Content 1", "Boxed") }
    @Test fun columnSample() { compose.setContent { ColumnSample() }; edit("Child Content 1", "Stacked") }
    @Test fun rowSample() { compose.setContent { RowSample() }; edit("Child Content 1", "Lined up") }
    @Test fun buttonSample() { compose.setContent { ButtonSample() }; edit("Button", "Press") }
    @Test fun textSample() { compose.setContent { TextSample() }; edit("Sample Text", "Changed") }

    @Test
    fun backgroundEditorCoordinateFieldKeepsItsTextWhenCleared() {
        var background: Map<String, Any?> = emptyMap()
        compose.setContent { BackgroundEditor { background = it } }
        // Enabling the gradient reveals the coordinate fields. The single field showing 50.0, the
        // gradient start's x, is cleared, and the editor must then report 0 for it and must not
        // render the text null.
        compose.onNodeWithText("Use Gradient:").performClick()
        compose.onNode(hasSetTextAction() and hasText("50.0")).performTextReplacement("")
        compose.waitForIdle()
        compose.onNodeWithText("null").assertDoesNotExist()
        assertEquals(mapOf("x" to 0f), (background["linearGradient"] as Map<*, *>)["start"])
    }

    @Test
    fun imageSample() {
        compose.setContent { ImageSample() }
        // The image sample's description field starts as "Sample image", and the preview's content
        // description follows it.
        compose.onNode(hasSetTextAction() and hasText("Sample image")).performTextReplacement("Logo")
        compose.onNodeWithContentDescription("Logo").assertExists()
    }

    @Test
    fun spacerSample() {
        compose.setContent { SpacerSample() }
        // Reads the maximum of the first scrollable node's vertical scroll range, which grows as
        // the content gets taller.
        fun scrollRange() = compose.onAllNodes(hasScrollAction())[0].fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].maxValue()
        val before = scrollRange()
        // the first field of the modifier control is its width, the second its height
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("900")
        compose.waitForIdle()
        // A spacer 900 high makes the content taller, so the scroll range must increase.
        assertTrue(scrollRange() > before)
    }

    @Test
    fun collapsableControlHidesAndShows() {
        // The expanded state lives in the test, so the control's toggle callback drives
        // recomposition the way a caller's state would.
        var expanded by mutableStateOf(true)
        compose.setContent { CollapsableControl("Section", expanded, { expanded = it }) { Text("Inside") } }
        compose.onNodeWithText("Inside").assertExists()
        // Matching as a substring keeps the lookup working if the header shows more text around
        // its title.
        compose.onNodeWithText("Section", substring = true).performClick()
        compose.onNodeWithText("Inside").assertDoesNotExist()
        compose.onNodeWithText("Section", substring = true).performClick()
        compose.onNodeWithText("Inside").assertExists()
    }

    @Test
    fun jsonBuilderPaddingAndChildren() {
        // The padding map keeps only the sides passed, top 8 and start 4, and children come out as
        // plain maps.
        val built = JsonBuilder().setType("column").setPadding(top = 8, start = 4).setChildren(listOf(createTextComponent("{title}"))).build()
        assertEquals(mapOf("top" to 8, "start" to 4), built["padding"])
        assertEquals(listOf(mapOf("type" to "text", "content" to "{title}")), built["children"])
        // The serialized string keeps the keys in the order type, padding, children, with
        // all-sides padding as {"all":16} and an empty children array.
        assertEquals(
            """{"type":"column","padding":{"all":16},"children":[]}""",
            JsonBuilder().setType("column").setPadding(all = 16).setChildren(emptyList()).buildJsonString()
        )
    }

    @Test
    fun colorPickerMaths() {
        // With six ranges, progress p scales to 6p: 0 gives index 0 with local 0; 0.5 gives 3.0,
        // so CyanToBlue with local 0; and 1 gives 6, capped at the last index, PurpleToRed.
        assertEquals(0f to ColorRange.RedToYellow, ColorPickerHelper.calculateRangeProgress(0f))
        val (local, range) = ColorPickerHelper.calculateRangeProgress(0.5f)
        assertEquals(ColorRange.CyanToBlue, range)
        assertEquals(0f, local, 0.001f)
        assertEquals(ColorRange.PurpleToRed, ColorPickerHelper.calculateRangeProgress(1f).second)
        // pure red: full saturation (right edge), full value (top); white: left top; black: bottom
        assertEquals(Offset(200f, 0f), ColorPickerHelper.calculateInitialPickerLocation(Color.Red, IntSize(200, 100), Color.Red))
        // White has max and min both 1, so saturation is 0 and value is full, which puts it at the
        // top-left corner; black has max 0, so its y is the full height of 100.
        assertEquals(Offset(0f, 0f), ColorPickerHelper.calculateInitialPickerLocation(Color.White, IntSize(200, 100), Color.Red))
        assertEquals(100f, ColorPickerHelper.calculateInitialPickerLocation(Color.Black, IntSize(200, 100), Color.Red).y)
        // lighten(0.5f) on 0 gives 127.5, which rounds up to 128; darken(0.5f) on 200 gives
        // exactly 100.
        assertEquals(255, 0.lighten(1f))
        assertEquals(128, 0.lighten(0.5f))
        assertEquals(0, 200.darken(1f))
        assertEquals(100, 200.darken(0.5f))
    }
}
