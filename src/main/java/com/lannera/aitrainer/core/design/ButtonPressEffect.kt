/*
 * Gives buttons a one-shot diagonal highlight sweep. rememberButtonPressSweep returns an
 * Animatable together with a trigger lambda, and gradientButtonBorderPress reads that same
 * Animatable while drawing, so the caller must pass the pair's first value to the modifier and
 * call the trigger on press. Because the Animatable's value is read inside the draw block, each
 * animation frame redraws the band without recomposition.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun rememberButtonPressSweep(): Pair<Animatable<Float, *>, () -> Unit> {
    // A value of 0 means idle, and the modifier draws nothing at 0.
    val sweep = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Keyed on scope and sweep so the lambda keeps the same identity across recompositions.
    val trigger: () -> Unit =
        remember(scope, sweep) {
            {
                // A new press starts a new animation on the same Animatable, which cancels one
                // that is already running, so the sweep restarts from 0.
                scope.launch {
                    sweep.snapTo(0f)
                    sweep.animateTo(1f, animationSpec = tween(durationMillis = 360, easing = FastOutSlowInEasing))
                    // Returns the value to 0 after a completed sweep so the band disappears.
                    sweep.snapTo(0f)
                }
                // Makes the lambda return Unit rather than the launched Job.
                Unit
            }
        }
    return sweep to trigger
}

fun Modifier.gradientButtonBorderPress(
    enabled: Boolean,
    sweep: Animatable<Float, *>,
    cornerRadius: Dp = 16.dp,
): Modifier =
    this.drawWithContent {
        drawContent()
        if (!enabled) return@drawWithContent
        // If p is 0 or less, nothing extra is drawn.
        val p = sweep.value.coerceIn(0f, 1f)
        if (p <= 0f) return@drawWithContent

        // A diagonal highlight band travels from before the top-left corner past the bottom-right one.
        val c = 0.46f
        // Example: for width 200 and height 50, the offset is 92, so travel is 342 and start is
        // -92; at p = 0.5 the band's trailing end x is 79.
        val travel = size.width + size.height + (size.width * c)
        val start = -(size.width * c)
        val x = start + travel * p
        // The gradient axis runs from (x minus 0.46 times width, start) to (x, height plus 0.46
        // times width), which tilts the band; only the middle stop is visible, at 34% white.
        val brush =
            Brush.linearGradient(
                colors =
                    listOf(
                        Color.Transparent,
                        Color.White.copy(alpha = 0.00f),
                        Color.White.copy(alpha = 0.34f),
                        Color.White.copy(alpha = 0.00f),
                        Color.Transparent,
                    ),
                start = Offset(x - size.width * c, start),
                end = Offset(x, size.height + size.width * c),
            )
        // This rectangle is painted after drawContent, so it covers the whole bounds on top of the
        // button content.
        drawRect(brush = brush, size = size)
    }
