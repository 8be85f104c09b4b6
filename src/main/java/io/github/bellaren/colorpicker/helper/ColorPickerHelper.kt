package io.github.bellaren.colorpicker.helper

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import io.github.bellaren.colorpicker.data.ColorRange

object ColorPickerHelper {
    /**
     * Where a colour sits in the saturation/value square: saturation from left (none) to right,
     * value from top (full) to bottom (none).
     */
    fun calculateInitialPickerLocation(color: Color, size: IntSize, rangeColor: Color): Offset {
        val max = maxOf(color.red, color.green, color.blue)
        val min = minOf(color.red, color.green, color.blue)
        val saturation = if (max == 0f) 0f else (max - min) / max
        return Offset(saturation * size.width, (1 - max) * size.height)
    }

    /** The hue bar's progress (0 to 1) as the segment it falls in and the progress within it. */
    fun calculateRangeProgress(progress: Float): Pair<Float, ColorRange> {
        val ranges = ColorRange.entries
        val scaled = progress.coerceIn(0f, 1f) * ranges.size
        val index = scaled.toInt().coerceAtMost(ranges.lastIndex)
        return (scaled - index) to ranges[index]
    }
}
