/*
 * Robolectric tests for the JSON-driven Compose layout. Some tests decode a LayoutWithVariables
 * with the shared json instance and render it through DynamicLayoutWithVariables. Others call the
 * helpers directly: the map get operator, resolveNestedVariable, resolveColor, Modifier.map and
 * rememberScrollStopDetector. Rendered results are found in the semantics tree by text or test
 * tag. Colours are checked by drawing the host View into an ARGB_8888 bitmap and reading its
 * pixels, which needs native graphics mode. The tests share only the compose rule and layoutJson,
 * which one test edits by exact text replacement before decoding.
 */
package com.evritec.composeremote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertWidthIsEqualTo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.darkColorScheme
import com.evritec.composeremote.component.DynamicLayoutWithVariables
import com.evritec.composeremote.component.LayoutWithVariables
import com.evritec.composeremote.component.SimpleGradientBox
import com.evritec.composeremote.component.get
import com.evritec.composeremote.component.map
import com.evritec.composeremote.component.resolveNestedVariable
import com.evritec.composeremote.theme.resolveColor
import com.evritec.composeremote.utils.json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DynamicLayoutTest {
    /**
     * Each test gets its own compose rule and sets its content once.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * The five children cover several cases: text from a variable with a theme colour, a button
     * whose label comes from a nested variable reached with '#', an image, a type that renders no
     * text and a literal footer. The accent entry is matched character for character by a later
     * test, so its spacing must stay as written.
     */
    private val layoutJson = """
        {
          "variables": {"title": {"value": "Hello"}, "labels": {"value": {"cta": {"value": "Buy now"}}}},
          "themes": {"accent": {"value": "#FF0000"}},
          "layout": {"type": "Column", "children": [
            {"type": "Text", "content": "{title}", "color": "{accent}"},
            {"type": "Button", "onClick": "buy", "children": [{"type": "Text", "content": "{labels#cta}"}]},
            {"type": "Image", "src": "https://example.com/a.png", "contentDescription": "logo"},
            {"type": "Mystery", "content": "never shown"},
            {"type": "Text", "content": "Footer"}
          ]}
        }
    """.trimIndent()

    @Test
    fun aJsonLayoutRendersItsTextsVariablesAndClicks() {
        val layout = json.decodeFromString<LayoutWithVariables>(layoutJson)
        // The onClick callback receives the button's onClick string, so the list records which
        // action fired and how many times; one click must give exactly one "buy".
        val clicks = mutableListOf<String>()
        compose.setContent { DynamicLayoutWithVariables(layout, onClick = { clicks.add(it) }) }
        // {title} resolves through the variables entry to Hello. Mystery's content never appears,
        // yet Footer after it still renders, so an unknown type does not stop the children that
        // follow it.
        compose.onNodeWithText("Hello").assertExists()
        compose.onNodeWithText("Footer").assertExists()
        compose.onNodeWithText("never shown").assertDoesNotExist()
        // labels' value is itself a map, and cta's value inside it is "Buy now". Clicking the
        // label text reaches the enclosing button's handler.
        compose.onNodeWithText("Buy now").performClick()
        assertEquals(listOf("buy"), clicks)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPagerShowsItsFirstPageAndItsDots() {
        // Two Text pages and a Dots indicator with a red active dot and a blue inactive dot.
        val layout = json.decodeFromString<LayoutWithVariables>("""
            {"layout": {"type": "HorizontalPager", "children": [
              {"type": "Text", "content": "Page one"}, {"type": "Text", "content": "Page two"}],
              "indicator": {"type": "Dots", "activeDotColor": "#FF0000", "inactiveDotColor": "#0000FF", "dotSize": 12}}}
        """.trimIndent())
        // LocalView is captured during composition so the whole host view can be drawn into a
        // bitmap afterwards.
        lateinit var view: View
        compose.setContent { view = LocalView.current; DynamicLayoutWithVariables(layout) }
        // Only the first page is composed at start, so the second page's text has no node at all.
        compose.onNodeWithText("Page one").assertIsDisplayed()
        compose.onNodeWithText("Page two").assertDoesNotExist()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Every pixel of the drawn view goes into a set of ARGB ints; finding exact red and exact
        // blue shows that both dot states were drawn in their given colours.
        val colours = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toSet()
        assertTrue(android.graphics.Color.RED in colours && android.graphics.Color.BLUE in colours)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun gradientBoxCentresItsRadialGradientAndFallsBackBelowTwoColours() {
        lateinit var view: View
        compose.setContent {
            view = LocalView.current
            Column {
                // A 200dp radial box with red first and blue second, placed first in the column so
                // it sits at the view's top left.
                SimpleGradientBox(mapOf("type" to "Radial", "colors" to listOf("#FF0000", "#0000FF"), "variables" to emptyMap<String, Any>()), Modifier.size(200.dp))
                // This one-colour box only has to compose without failing; none of its pixels is
                // read.
                SimpleGradientBox(mapOf("colors" to listOf("#00FF00"), "variables" to emptyMap<String, Any>()), Modifier.size(20.dp))
            }
        }
        // Composition and layout must finish so the view has a size before it is drawn.
        compose.waitForIdle()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The box's centre is 100dp from the top left, converted to pixels by density: at a
        // density of 2.0 that is pixel (200, 200).
        val middle = view.resources.displayMetrics.density * 100
        // the middle of the box shows the first colour, not the blue of the far edge
        val pixel = bitmap.getPixel(middle.toInt(), middle.toInt())
        // Red above 240 and blue below 16 leave room for slight interpolation at the exact centre.
        assertTrue(android.graphics.Color.red(pixel) > 240 && android.graphics.Color.blue(pixel) < 16)
    }

    @Test
    fun themesWinOverLayoutVariablesAndSharedVariablesOverBoth() {
        // The accent theme entry is replaced by a theme entry named title. The layout variable
        // title still says Hello, so seeing Themed shows that a theme wins over a layout variable
        // with the same name.
        val layout = json.decodeFromString<LayoutWithVariables>(layoutJson.replace("\"accent\": {\"value\": \"#FF0000\"}", "\"title\": {\"value\": \"Themed\"}"))
        // Held in Compose state, so assigning a new map recomposes the layout with it.
        var shared by mutableStateOf(emptyMap<String, Any>())
        compose.setContent { DynamicLayoutWithVariables(layout, sharedVariables = shared) }
        compose.onNodeWithText("Themed").assertExists()
        // Shared variables use the same {"value": ...} shape as layout variables; afterwards the
        // text must read Shared, and Themed must be gone.
        shared = mapOf("title" to mapOf("value" to "Shared"))
        compose.onNodeWithText("Shared").assertExists()
        compose.onNodeWithText("Themed").assertDoesNotExist()
    }

    @Test
    fun variableReferencesNestedPathsAndNumbers() {
        // The map carries its own variables entry, which the get operator uses to resolve {name}
        // strings.
        val map: Map<String, Any> = mapOf(
            "variables" to mapOf("size" to mapOf("value" to 3), "group" to mapOf("value" to mapOf("name" to mapOf("value" to "inner")))),
            "width" to "{size}",
            "label" to "{group#name}",
            "plain" to 7
        )
        // "{size}" resolves to the Int 3 and comes back as 3f, the type of the default. Likewise,
        // the plain 7 comes back as 7.0 when the default is 0.0.
        assertEquals(3f, map["width", 0f])
        assertEquals("inner", map["label", ""])
        assertEquals(7.0, map["plain", 0.0])
        // A missing key gives back the default.
        assertEquals(5f, map["missing", 5f])
        // "group#name" goes into group's value map and then into name's value, giving "inner".
        assertEquals("inner", resolveNestedVariable(map["variables"] as Map<String, Any?>, "group#name"))
        // A three-part path throws here; only the two-part form is shown to resolve.
        assertTrue(runCatching { resolveNestedVariable(map["variables"] as Map<String, Any?>, "a#b#c") }.isFailure)
        // the layout JSON decodes numbers as Int where they fit
        assertEquals(3, json.decodeFromString<LayoutWithVariables>("""{"layout": {"n": 3, "f": 1.5}}""").layout["n"])
    }

    @Test
    fun colorsByHexAndThemeNameInLightAndDark() {
        // Six hex digits get a full FF alpha. Eight digits are read as AARRGGBB, so 80 is the
        // alpha. The boolean chooses dark over light.
        assertEquals(Color(0xFF00FF00), "#00FF00".resolveColor(false))
        assertEquals(Color(0x8000FF00), "#8000FF00".resolveColor(true))
        // Names that are not hex are looked up in Material 3's default light or dark colour
        // scheme.
        assertEquals(lightColorScheme().primary, "primary".resolveColor(false))
        assertEquals(darkColorScheme().primary, "primary".resolveColor(true))
        // A hex string of the wrong length and an unknown name both give Color.Unspecified rather
        // than throwing.
        assertEquals(Color.Unspecified, "#12".resolveColor(false))
        assertEquals(Color.Unspecified, "no-such-colour".resolveColor(true))
    }

    @Test
    fun modifierMapSizesAndPads() {
        // "{w}" resolves against this map's own variables to 120dp wide, and 40 is a plain height.
        // Padding sets all to 10 but top to 0, so the specific side overrides all: the inner box
        // sits 10dp in from the left and 0dp from the top.
        val componentMap = mapOf<String, Any>(
            "variables" to mapOf("w" to mapOf("value" to 120)),
            "modifier" to mapOf("width" to "{w}", "height" to 40, "padding" to mapOf("all" to 10, "top" to 0))
        )
        compose.setContent {
            // map applies the component map's modifier entry to the Modifier it is called on. The
            // 1dp inner box marks where the padded content starts.
            Box(Modifier.testTag("outer").map(componentMap)) { Box(Modifier.testTag("inner").size(1.dp)) }
        }
        compose.onNodeWithTag("outer").assertWidthIsEqualTo(120.dp).assertHeightIsEqualTo(40.dp)
        val inner = compose.onNodeWithTag("inner").fetchSemanticsNode().positionInRoot
        val outer = compose.onNodeWithTag("outer").fetchSemanticsNode().positionInRoot
        // Offsets are compared in pixels, with half a pixel of tolerance for rounding.
        with(compose.density) {
            assertEquals(10.dp.toPx(), inner.x - outer.x, 0.5f)
            assertEquals(0f, inner.y - outer.y, 0.5f)
        }
    }

    @Test
    fun scrollStopDetectorReportsStartAndStop() {
        val events = mutableListOf<String>()
        compose.setContent {
            val state = rememberScrollState()
            // onScrollStopped's argument is appended to its event; after a downward scroll the
            // test expects that argument to be a positive Int.
            rememberScrollStopDetector(state, onScrollStart = { events.add("start") }, onScrollStopped = { events.add("stop $it") })
            Column(Modifier.testTag("list").height(200.dp).verticalScroll(state)) {
                // Fifty 40dp rows make 2000dp of content in a 200dp viewport, so a swipe has room
                // to scroll.
                repeat(50) { androidx.compose.foundation.text.BasicText("Row $it", Modifier.height(40.dp)) }
            }
        }
        compose.onNodeWithTag("list").performTouchInput { swipeUp() }
        // The stop is reported some time after the gesture ends, so the test waits up to five
        // seconds for it.
        compose.waitUntil(5_000) { events.any { it.startsWith("stop") } }
        assertEquals("start", events.first())
        assertTrue(events.last().removePrefix("stop ").toInt() > 0)
        // No second start follows the first event, so one swipe gives one start.
        assertNull(events.drop(1).firstOrNull { it == "start" })
    }
}
