/*
 * Stand-in for the annexflow ConstraintLayout for Compose (not served): the same API, handed on to
 * androidx.constraintlayout:constraintlayout-compose, whose scope gives createRefs, createRef,
 * constrainAs, linkTo and parent.
 */
package tech.annexflow.constraintlayout.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstraintLayoutScope

@Composable
fun ConstraintLayout(modifier: Modifier = Modifier, content: @Composable ConstraintLayoutScope.() -> Unit) =
    androidx.constraintlayout.compose.ConstraintLayout(modifier) { content() }
