/*
 * Animates the swipe offset over 160 ms to a resting point: -revealDistancePx when open, so the
 * actions stay shown, or 0 when closed, matching the drag snap's range.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal class SwipeSettleAnimation(
    private val offset: Animatable<Float, AnimationVector1D>,
    private val open: Boolean,
    private val revealDistancePx: Float
) {
    suspend fun animate() {
        offset.animateTo(
            targetValue = if (open) -revealDistancePx else 0f,
            animationSpec = tween(durationMillis = 160)
        )
    }
}
