/*
 * Draws a horizontal gradient bar with a circular thumb and reports the thumb's position as a
 * fraction from 0 to 1. A tap moves the thumb and reports it at once, while a drag moves it
 * continuously and reports only when the drag ends.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import android.graphics.Color as AndroidColor
import androidx.compose.ui.graphics.toArgb

/** A bar of the given colours with a thumb; the thumb's position (0 to 1) is reported when let go. */
@Composable
fun ColorSlideBar(colors: List<Color>, initialColor: Color, onRelease: (Float) -> Unit) {
    // The thumb starts at the initial colour's hue divided by 360, so pure green, with hue 120,
    // starts a third of the way along; remember keeps the value across recompositions and ignores
    // later changes to initialColor.
    val progress = remember {
        val hsv = FloatArray(3)
        AndroidColor.colorToHSV(initialColor.toArgb(), hsv)
        mutableFloatStateOf(hsv[0] / 360f)
    }
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .pointerInput(Unit) {
                // Positions are divided by the bar's width and clamped, so a tap or drag past
                // either end pins the thumb at 0 or 1.
                detectTapGestures { progress.floatValue = (it.x / size.width).coerceIn(0f, 1f); onRelease(progress.floatValue) }
            }
            .pointerInput(Unit) {
                detectDragGestures(onDragEnd = { onRelease(progress.floatValue) }) { change, _ ->
                    progress.floatValue = (change.position.x / size.width).coerceIn(0f, 1f)
                }
            }
    ) {
        drawRoundRect(Brush.horizontalGradient(colors), cornerRadius = CornerRadius(size.height / 2))
        val center = Offset(progress.floatValue * size.width, size.height / 2)
        drawCircle(Color.White, radius = size.height / 2, center = center, style = Stroke(width = 3.dp.toPx()))
    }
}
