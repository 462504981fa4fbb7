package com.lannera.aitrainer.core.design

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

/**
 * Fades and unfolds an AI result the first time it enters composition. Recompositions keep it
 * shown without replaying the animation.
 */
@Composable
fun AiResultReveal(content: @Composable () -> Unit) {
    val visibleState = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(
        visibleState = visibleState,
        enter = fadeIn(tween(durationMillis = 420)) +
            expandVertically(tween(durationMillis = 420), expandFrom = Alignment.Top),
    ) {
        content()
    }
}
