/*
 * A Compose color picker: a 200dp square shows a white-to-hue horizontal gradient under a
 * transparent-to-black vertical one, and dragging places a selector whose position, with the
 * current hue and alpha, becomes the picked color. A hue slider sets rangeColor, and an optional
 * alpha slider sets alpha. Three effects chain the state: the measured size and initial color
 * place the selector, then hue, location, size and alpha recompute pickedColor, and each new
 * pickedColor is reported through onPickedColor.
 */
package io.github.bellaren.colorpicker.pickers

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import io.github.bellaren.colorpicker.data.ColorRange
import io.github.bellaren.colorpicker.data.Colors
import io.github.bellaren.colorpicker.ext.blue
import io.github.bellaren.colorpicker.ext.darken
import io.github.bellaren.colorpicker.ext.green
import io.github.bellaren.colorpicker.ext.lighten
import io.github.bellaren.colorpicker.ext.red
import io.github.bellaren.colorpicker.ext.drawColorSelector
import io.github.bellaren.colorpicker.helper.ColorPickerHelper
import kotlin.math.roundToInt

@Composable
fun ClassicColorPicker(
    modifier: Modifier = Modifier,
    showAlpha: Boolean,
    initialColor: Color = Color.Red,
    onPickedColor: (Color) -> Unit,
) {
    val pickerLocation = remember { mutableStateOf(Offset.Zero) }
    // The 1x1 placeholder keeps the divisions below from dividing by zero before layout, and the
    // guard in the first effect treats it as "not yet measured".
    val colorPickerSize = remember { mutableStateOf(IntSize(1, 1)) }
    val alpha = remember { mutableStateOf(initialColor.alpha) }
    // Starts as the full initial color rather than a pure hue, and is passed to
    // calculateInitialPickerLocation as the reference color.
    val rangeColor = remember { mutableStateOf(initialColor) }
    val pickedColor = remember { mutableStateOf(initialColor) }

    // Reruns only when the box is measured or resized, or the caller passes a new initialColor, so
    // drags are never overwritten by it.
    LaunchedEffect(colorPickerSize.value, initialColor) {
        if (colorPickerSize.value.width > 1 && colorPickerSize.value.height > 1) {
            pickerLocation.value = ColorPickerHelper.calculateInitialPickerLocation(
                initialColor,
                colorPickerSize.value,
                rangeColor.value,
            )
        }
    }

    LaunchedEffect(
        rangeColor.value,
        pickerLocation.value,
        colorPickerSize.value,
        alpha.value,
    ) {
        // Left edge lightens towards white, bottom edge darkens towards black
        val normalizedX = (1.0f - pickerLocation.value.x / colorPickerSize.value.width).coerceIn(0.0f, 1.0f)
        // Example: with width 200 and x 50, normalizedX is 1 - 0.25 = 0.75, so x 0 fully lightens
        // and x = width leaves the hue untouched; y = height gives normalizedY 1, full darkening.
        val normalizedY = (pickerLocation.value.y / colorPickerSize.value.height).coerceIn(0.0f, 1.0f)

        // coerceIn does not remove NaN, because every comparison with NaN is false, so this
        // explicit check is what stops a NaN factor from reaching the channels.
        if (normalizedX.isNaN() || normalizedY.isNaN()) {
            return@LaunchedEffect
        }

        // Each channel is lightened and then darkened by the same two factors, matching the two
        // gradient layers drawn below; alpha goes from 0..1 to 0..255, so 0.5 gives 128.
        pickedColor.value =
            rangeColor.value.red()
                .lighten(normalizedX)
                .darken(normalizedY)
                .let { red ->
                    Color(
                        red = red,
                        blue =
                            rangeColor.value.blue()
                                .lighten(normalizedX)
                                .darken(normalizedY),
                        green =
                            rangeColor.value.green()
                                .lighten(normalizedX)
                                .darken(normalizedY),
                        alpha = (255 * alpha.value).roundToInt(),
                    )
                }
    }

    // Runs once for the initial value and again only when pickedColor changes to an unequal color.
    LaunchedEffect(pickedColor.value) {
        onPickedColor(pickedColor.value)
    }

    Column(modifier = Modifier.width(IntrinsicSize.Max)) {
        // The caller's modifier is applied to this box rather than the column, and the fixed 200dp
        // size comes after it.
        Box(
            modifier
                .onSizeChanged { colorPickerSize.value = it }
                .pointerInput(Unit) {
                    // pointerInput(Unit) never restarts, so the size is read from state at each
                    // drag event; coercion keeps the selector inside the square. A tap without
                    // movement does not move it.
                    detectDragGestures { change, _ ->
                        pickerLocation.value =
                            Offset(
                                change.position.x.coerceIn(0f, colorPickerSize.value.width.toFloat()),
                                change.position.y.coerceIn(0f, colorPickerSize.value.height.toFloat()),
                            )
                    }
                }.size(200.dp),
        ) {
            Canvas(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp)),
            ) {
                // White on the left to the hue on the right, then a transparent-to-black overlay
                // toward the bottom; this is the picture that the color arithmetic above
                // reproduces.
                drawRect(
                    brush =
                        Brush.horizontalGradient(listOf(Color.White, rangeColor.value)),
                )
                drawRect(
                    brush =
                        Brush.verticalGradient(listOf(Color.Transparent, Color.Black)),
                )
            }

            Canvas(
                modifier = Modifier.fillMaxSize(),
            ) {
                // Drawn fully opaque so the selector stays visible even when the chosen alpha is
                // low.
                drawColorSelector(
                    pickedColor.value.copy(alpha = 1.0f),
                    pickerLocation.value,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // calculateRangeProgress splits the slider progress into one of six hue segments plus a
        // progress within it; in each segment one channel is 255, one is 0 and one ramps. Example:
        // RedToYellow at 0.5 gives (255, 128, 0).
        ColorSlideBar(
            colors = Colors.gradientColors,
            initialColor = initialColor,
            onRelease = { progress ->
                // Interpolate the RGB channels within the hue segment the progress falls into
                val (localProgress, currentRange) = ColorPickerHelper.calculateRangeProgress(progress)
                val r: Int
                val g: Int
                val b: Int
                when (currentRange) {
                    ColorRange.RedToYellow -> {
                        r = 255
                        g = (255 * localProgress).roundToInt()
                        b = 0
                    }
                    ColorRange.YellowToGreen -> {
                        r = (255 * (1 - localProgress)).roundToInt()
                        g = 255
                        b = 0
                    }
                    ColorRange.GreenToCyan -> {
                        r = 0
                        g = 255
                        b = (255 * localProgress).roundToInt()
                    }
                    ColorRange.CyanToBlue -> {
                        r = 0
                        g = (255 * (1 - localProgress)).roundToInt()
                        b = 255
                    }
                    ColorRange.BlueToPurple -> {
                        r = (255 * localProgress).roundToInt()
                        g = 0
                        b = 255
                    }
                    ColorRange.PurpleToRed -> {
                        r = 255
                        g = 0
                        b = (255 * (1 - localProgress)).roundToInt()
                    }
                }
                rangeColor.value = Color(r, g, b)
            },
        )
        // The released progress is stored directly as alpha; when hidden, alpha keeps the initial
        // color's alpha.
        if (showAlpha) {
            Spacer(Modifier.height(16.dp))
            ColorSlideBar(
                colors = listOf(Color.Transparent, rangeColor.value),
                initialColor = initialColor,
                onRelease = { alpha.value = it },
            )
        }
    }
}
