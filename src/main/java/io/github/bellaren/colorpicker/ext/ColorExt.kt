package io.github.bellaren.colorpicker.ext

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.roundToInt

/** The colour's channels as 0 to 255. */
fun Color.red(): Int = (red * 255).roundToInt()

fun Color.green(): Int = (green * 255).roundToInt()

fun Color.blue(): Int = (blue * 255).roundToInt()

/** A 0 to 255 channel moved the given fraction of the way to white. */
fun Int.lighten(fraction: Float): Int = (this + (255 - this) * fraction).roundToInt().coerceIn(0, 255)

/** A 0 to 255 channel moved the given fraction of the way to black. */
fun Int.darken(fraction: Float): Int = (this * (1 - fraction)).roundToInt().coerceIn(0, 255)

/** The picker's selector: a dot of the picked colour in a white ring. */
fun DrawScope.drawColorSelector(color: Color, location: Offset) {
    drawCircle(color, radius = 10f * density, center = location)
    drawCircle(Color.White, radius = 10f * density, center = location, style = Stroke(width = 2f * density))
}
