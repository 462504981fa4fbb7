/*
 * Draws a looping decorative hero picture over a soft glowing disc, all centred in a box 1.2 times
 * the requested size. An infinite linear animation runs a float from 0 up to the frame count once
 * per cycle, and truncating it picks which drawable to show, so the listed frames play in order
 * and then restart. The glow disc is drawn first so the picture sits on top of it.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R

/**
 * Play order of the animation; because the cycle length is fixed, each frame stays on screen for
 * FRAME_CYCLE_MS divided by the frame count, 250 ms with four entries.
 */
private val HERO_FRAMES = intArrayOf(
    R.drawable.login_hero_v3_01,
    R.drawable.login_hero_v3_02,
    R.drawable.login_hero_v3_03,
    R.drawable.login_hero_v3_04,
)

/**
 * Length in milliseconds of one full pass through every frame, not of a single frame.
 */
private const val FRAME_CYCLE_MS = 1000

@Composable
fun AuthHeroBlock(
    modifier: Modifier = Modifier,
    size: Dp = 300.dp,
) {
    val transition = rememberInfiniteTransition(label = "loginHeroFrames")
    // With four frames the value climbs linearly from 0 to 4 each second, then jumps back to 0
    // because of RepeatMode.Restart.
    val frameProgress by transition.animateFloat(
        initialValue = 0f,
        targetValue = HERO_FRAMES.size.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = FRAME_CYCLE_MS, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "frameProgress",
    )
    // Truncation maps progress to an index, for example 2.7 gives frame 2; the clamp keeps a value
    // of exactly 4.0 at the end of a cycle from indexing past the array.
    val frame = frameProgress.toInt().coerceIn(0, HERO_FRAMES.lastIndex)

    // At the default 300.dp this box is 360.dp, leaving room around the blurred glow.
    Box(
        modifier = modifier.size(size * 1.2f),
        contentAlignment = Alignment.Center,
    ) {
        // At the default size this disc is 285.dp; the radial gradient fades to transparent at its
        // rim, and the blur softens the edge further.
        Box(
            modifier =
                Modifier
                    .size(size * 0.95f)
                    .blur(24.dp)
                    .background(
                        brush =
                            Brush.radialGradient(
                                0.00f to FinColors.accentGradientStart.copy(alpha = 0.42f),
                                0.45f to FinColors.accentGradientEnd.copy(alpha = 0.14f),
                                0.75f to FinColors.accentGradientEnd.copy(alpha = 0.04f),
                                1.00f to Color.Transparent,
                            ),
                        shape = CircleShape,
                    ),
        )

        // At the default size the picture is 216.dp at 72% opacity; the null description makes
        // screen readers skip it as decorative.
        Image(
            painter = painterResource(HERO_FRAMES[frame]),
            contentDescription = null,
            modifier =
                Modifier
                    .size(size * 0.72f)
                    .alpha(0.72f),
            contentScale = ContentScale.Fit,
        )
    }
}
