/*
 * Animates the swipe offset back to 0 over 160 ms, hiding the revealed actions; animate suspends
 * until the animation ends or is cancelled.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal class SwipeCloseAnimation(
    private val offset: Animatable<Float, AnimationVector1D>
) {
    suspend fun animate() {
        offset.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = 160)
        )
    }
}
