/*
 * Pairs a colour string with a float position for one gradient stop.
 */
package com.evritec.composeremote.catalogue.controls

data class GradientStop(
    val color: String,
    val position: Float
)
