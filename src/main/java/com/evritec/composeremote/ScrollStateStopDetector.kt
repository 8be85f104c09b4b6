/*
 * Turns a ScrollState or LazyListState into debounced scroll start and stop events by polling.
 * Each composable launches a loop that reads the scroll flag, the position and the wall-clock time
 * every 16 ms. It calls onScrollStart when isScrollInProgress turns on. It calls onScrollStopped
 * once the scroll has ended and the position has been still for longer than debounceTime.
 * Remembered states carry the results back into composition, where they are wrapped in an
 * immutable snapshot.
 */
package com.evritec.composeremote

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

@Composable
fun rememberScrollStopDetector(
    scrollState: ScrollState,
    debounceTime: Long = 100L,
    onScrollStart: (() -> Unit)? = null,
    onScrollStopped: ((Int) -> Unit)? = null
): ScrollStopDetectorState {
    // Stays true from the detected start until the debounced stop fires, which can be several
    // polls after isScrollInProgress turns false.
    val isScrolling = remember { mutableStateOf(false) }
    val scrollStoppedAt = remember { mutableStateOf(0) }
    // Epoch milliseconds of the last start or position change; the debounce is measured from here.
    val lastScrollChangeTime = remember { mutableStateOf(0L) }
    // The loop outlives recompositions, so it calls the newest callbacks through these.
    val currentOnScrollStart by rememberUpdatedState(onScrollStart)
    val currentOnScrollStopped by rememberUpdatedState(onScrollStopped)

    // Keyed on scrollState, so a new state cancels and restarts the loop with wasScrolling reset.
    // Otherwise the loop runs until the composable leaves composition, which cancels it at delay.
    LaunchedEffect(scrollState) {
        // Holds the previous poll's flag and is used only to see the false-to-true edge.
        var wasScrolling = false

        while (true) {
            val currentlyScrolling = scrollState.isScrollInProgress
            val currentPosition = scrollState.value
            val currentTime = Clock.System.now().toEpochMilliseconds()

            // Detect scroll start
            if (currentlyScrolling && !wasScrolling) {
                isScrolling.value = true
                lastScrollChangeTime.value = currentTime
                currentOnScrollStart?.invoke()
            }

            // Update position tracking when it changes
            if (scrollStoppedAt.value != currentPosition) {
                // This is updated on every poll where the position moved, mid-scroll too, so it
                // ends up holding the resting position rather than being set only at the stop.
                scrollStoppedAt.value = currentPosition
                lastScrollChangeTime.value = currentTime
            }

            // Detect scroll stop with debounce
            if (!currentlyScrolling && isScrolling.value) {
                // The comparison is strictly greater: with debounceTime 100 and the last change at
                // t=1000, a poll at 1096 waits and one at 1112 fires.
                if (currentTime - lastScrollChangeTime.value > debounceTime) {
                    isScrolling.value = false
                    // Fires once per scroll because isScrolling is cleared first. A scroll that
                    // starts and ends between two polls is never seen as started, so it never
                    // reports a stop.
                    currentOnScrollStopped?.invoke(currentPosition)
                }
            }

            wasScrolling = currentlyScrolling
            delay(16) // ~60fps polling interval
        }
    }

    // Rebuilt whenever a key changes; reading scrollState.value here makes the caller recompose as
    // the position moves.
    return remember(isScrolling.value, scrollState.value, scrollStoppedAt.value) {
        ScrollStopDetectorState(
            isScrolling = isScrolling.value,
            currentPosition = scrollState.value,
            stoppedPosition = scrollStoppedAt.value
        )
    }
}

/**
 * Runs the same loop as above, but the position is the pair of first visible item index and its
 * pixel offset.
 */
@Composable
fun rememberLazyScrollStopDetector(
    lazyListState: LazyListState,
    debounceTime: Long = 100L,
    onScrollStart: (() -> Unit)? = null,
    onScrollStopped: ((Int, Int) -> Unit)? = null
): LazyScrollStopDetectorState {
    val isScrolling = remember { mutableStateOf(false) }
    val stoppedAtIndex = remember { mutableStateOf(0) }
    val stoppedAtOffset = remember { mutableStateOf(0) }
    val lastScrollChangeTime = remember { mutableStateOf(0L) }
    val currentOnScrollStart by rememberUpdatedState(onScrollStart)
    val currentOnScrollStopped by rememberUpdatedState(onScrollStopped)

    LaunchedEffect(lazyListState) {
        var wasScrolling = false

        while (true) {
            val currentlyScrolling = lazyListState.isScrollInProgress
            val currentFirstVisibleItemIndex = lazyListState.firstVisibleItemIndex
            val currentFirstVisibleItemScrollOffset = lazyListState.firstVisibleItemScrollOffset
            val currentTime = Clock.System.now().toEpochMilliseconds()

            // Detect scroll start
            if (currentlyScrolling && !wasScrolling) {
                isScrolling.value = true
                lastScrollChangeTime.value = currentTime
                currentOnScrollStart?.invoke()
            }

            // Update position tracking when it changes
            if (stoppedAtIndex.value != currentFirstVisibleItemIndex ||
                stoppedAtOffset.value != currentFirstVisibleItemScrollOffset) {
                stoppedAtIndex.value = currentFirstVisibleItemIndex
                stoppedAtOffset.value = currentFirstVisibleItemScrollOffset
                lastScrollChangeTime.value = currentTime
            }

            // Detect scroll stop with debounce
            if (!currentlyScrolling && isScrolling.value) {
                if (currentTime - lastScrollChangeTime.value > debounceTime) {
                    isScrolling.value = false
                    // Reports the index and offset sampled in this poll, which equal the stoppedAt
                    // values just written above.
                    currentOnScrollStopped?.invoke(currentFirstVisibleItemIndex, currentFirstVisibleItemScrollOffset)
                }
            }

            wasScrolling = currentlyScrolling
            delay(16) // ~60fps polling interval
        }
    }

    return remember(isScrolling.value, lazyListState.firstVisibleItemIndex, lazyListState.firstVisibleItemScrollOffset, stoppedAtIndex.value, stoppedAtOffset.value) {
        LazyScrollStopDetectorState(
            isScrolling = isScrolling.value,
            currentFirstVisibleItemIndex = lazyListState.firstVisibleItemIndex,
            currentFirstVisibleItemScrollOffset = lazyListState.firstVisibleItemScrollOffset,
            stoppedAtIndex = stoppedAtIndex.value,
            stoppedAtOffset = stoppedAtOffset.value
        )
    }
}
