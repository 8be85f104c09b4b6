/*
 * Immutable snapshots returned by the detector composables; the stopped fields hold the last
 * position the polling loop recorded.
 */
package com.evritec.composeremote

data class ScrollStopDetectorState(
    val isScrolling: Boolean,
    val currentPosition: Int,
    val stoppedPosition: Int
)

data class LazyScrollStopDetectorState(
    val isScrolling: Boolean,
    val currentFirstVisibleItemIndex: Int,
    val currentFirstVisibleItemScrollOffset: Int,
    val stoppedAtIndex: Int,
    val stoppedAtOffset: Int
)
