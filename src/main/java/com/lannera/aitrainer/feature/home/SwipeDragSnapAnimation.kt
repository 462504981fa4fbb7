/*
 * Applies one drag delta to the swipe offset at once, without animation, keeping it between
 * -revealDistancePx (open) and 0 (closed).
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class SwipeDragSnapAnimation(
    private val offset: Animatable<Float, AnimationVector1D>,
    private val amount: Float,
    private val revealDistancePx: Float
) {
    suspend fun snap() {
        // For example, value -90, amount -30 and distance 100 give -100.
        offset.snapTo((offset.value + amount).coerceIn(-revealDistancePx, 0f))
    }
}
