/*
 * Paints an animated, theme-aware backdrop for the auth screens: it works out dark or light from
 * the theme mode, fades three gradient stops toward that palette, then draws radial glows on a
 * canvas before composing the caller's content on top. All sizing is relative to the drawn area,
 * so the layout scales with any screen.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.lannera.aitrainer.domain.model.ThemeMode

/**
 * Full-size vertical gradient for the auth flows that follows the [ThemeMode], with soft
 * accent glows drawn on top and [content] placed above them.
 */
@Composable
fun AuthGradientBackground(
    themeMode: ThemeMode,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device setting, so a device theme change recomposes this and retargets
    // every colour below.
    val dark =
        when (themeMode) {
            ThemeMode.DARK -> true
            ThemeMode.LIGHT -> false
            ThemeMode.SYSTEM -> isSystemInDarkTheme()
        }
    // One shared spec keeps all three stops fading in step, over 1300 ms, whenever dark flips.
    val spec = tween<Color>(durationMillis = 1300, easing = FastOutSlowInEasing)
    // On first composition the state starts at its target, so it only animates on later theme
    // changes.
    val bgTop by animateColorAsState(
        targetValue = if (dark) Color(0xFF050A0E) else Color(0xFFE6F2EC),
        animationSpec = spec,
        label = "authBgTop",
    )
    val bgMid by animateColorAsState(
        targetValue = if (dark) Color(0xFF0B1716) else Color(0xFFF4F8F6),
        animationSpec = spec,
        label = "authBgMid",
    )
    val bgBottom by animateColorAsState(
        targetValue = if (dark) Color(0xFF071014) else Color(0xFFFFFFFF),
        animationSpec = spec,
        label = "authBgBottom",
    )
    // The third stop is fixed rather than animated, so it switches instantly while the other three
    // fade. The four stops are spread evenly from top to bottom.
    val brush =
        if (dark) {
            Brush.verticalGradient(
                listOf(
                    bgTop,
                    bgMid,
                    Color(0xFF10231F),
                    bgBottom,
                ),
            )
        } else {
            Brush.verticalGradient(
                listOf(
                    bgTop,
                    bgMid,
                    Color(0xFFFAFDFB),
                    bgBottom,
                ),
            )
        }
    Box(
        modifier =
            modifier
                .fillMaxSize()
                .background(brush),
    ) {
        // Glow sizes scale with width. For example, at w = 400 the dark top-right glow has radius
        // 180 and is centred at x = 340.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            if (dark) {
                // The brush shares the circle's centre and radius, so each glow fades to fully
                // transparent exactly at the circle's edge.
                drawCircle(
                    brush =
                        Brush.radialGradient(
                            colors = listOf(FinColors.accentGradientEnd.copy(alpha = 0.22f), Color.Transparent),
                            center = Offset(w * 0.85f, h * 0.12f),
                            radius = w * 0.45f,
                        ),
                    radius = w * 0.45f,
                    center = Offset(w * 0.85f, h * 0.12f),
                )
                drawCircle(
                    brush =
                        Brush.radialGradient(
                            colors = listOf(FinColors.accentGradientStart.copy(alpha = 0.18f), Color.Transparent),
                            center = Offset(w * 0.10f, h * 0.75f),
                            radius = w * 0.50f,
                        ),
                    radius = w * 0.50f,
                    center = Offset(w * 0.10f, h * 0.75f),
                )
            } else {
                // Light mode draws only one fainter glow, at alpha 0.12.
                drawCircle(
                    brush =
                        Brush.radialGradient(
                            colors = listOf(FinColors.accentGradientStart.copy(alpha = 0.12f), Color.Transparent),
                            center = Offset(w * 0.80f, h * 0.15f),
                            radius = w * 0.40f,
                        ),
                    radius = w * 0.40f,
                    center = Offset(w * 0.80f, h * 0.15f),
                )
            }
        }
        // Content is composed after the Canvas, so it draws above the gradient and the glows.
        content()
    }
}
