package io.github.bellaren.colorpicker.data

import androidx.compose.ui.graphics.Color

/** The six hue segments of the hue bar, in order. */
enum class ColorRange { RedToYellow, YellowToGreen, GreenToCyan, CyanToBlue, BlueToPurple, PurpleToRed }

object Colors {
    /** The hue bar's colours: red through yellow, green, cyan, blue and purple back to red. */
    val gradientColors = listOf(Color.Red, Color.Yellow, Color.Green, Color.Cyan, Color.Blue, Color.Magenta, Color.Red)
}
