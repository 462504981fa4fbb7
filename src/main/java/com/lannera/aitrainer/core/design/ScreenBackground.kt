/*
 * Supplies screen backdrops: a plain full-size one, and a scrolling variant that lays a padded
 * column on top. Both take their gradient from the current Material scheme and add one accent glow
 * drawn on a canvas beneath the content.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Full-size screen backdrop in the theme's colours: a vertical gradient with one soft accent glow,
 * and [content] drawn above it.
 */
@Composable
fun ScreenBackground(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The gradient runs background to surface and back, so the top and bottom edges match and only
    // the middle shifts toward surface.
    val brush = Brush.verticalGradient(
        listOf(
            scheme.background,
            scheme.surface,
            scheme.background,
        ),
    )
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush),
    ) {
        // The canvas is drawn before content inside the Box, so the glow stays behind every child.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // The circle and the gradient share a centre and radius, so the glow fades out exactly
            // at the circle's edge. On a 400 by 800 px screen, the centre is at (340, 64) with
            // radius 220, so the glow runs off the top and right edges.
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(FinColors.accentGradientStart.copy(alpha = 0.08f), Color.Transparent),
                    center = Offset(w * 0.85f, h * 0.08f),
                    radius = w * 0.55f,
                ),
                radius = w * 0.55f,
                center = Offset(w * 0.85f, h * 0.08f),
            )
        }
        content()
    }
}

/**
 * A [ScreenBackground] holding one scrolling column below the status bar, with the settings
 * screens' padding and spacing.
 */
@Composable
fun ScrollingScreen(content: @Composable ColumnScope.() -> Unit) = ScreenBackground {
    // Status-bar padding comes before verticalScroll, so the inset stays fixed while content
    // scrolls inside it. The padding after verticalScroll scrolls along with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .compactStatusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}
