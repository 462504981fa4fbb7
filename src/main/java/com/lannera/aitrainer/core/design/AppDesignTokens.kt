/*
 * Holds shared design constants: corner radii, and a disabled-control palette taken from the
 * current Material colour scheme.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shared corner radii of cards and buttons. */
object AppDesignTokens {
    val cardRadius = 24.dp
    val buttonRadius = 16.dp
}

/** Fill, border and text colours every disabled control shares. */
@Immutable
data class DisabledControlColors(
    val background: Color,
    val border: Color,
    val content: Color,
)

@Composable
fun disabledControlColors(): DisabledControlColors {
    val scheme = MaterialTheme.colorScheme
    /**
     * The alphas are applied to theme colours, so disabled controls follow both light and dark
     * schemes. The content at alpha 0.45 stands out against the 0.08 fill.
     */
    return DisabledControlColors(
        background = scheme.onSurface.copy(alpha = 0.08f),
        border = scheme.outline.copy(alpha = 0.16f),
        content = scheme.onSurface.copy(alpha = 0.45f),
    )
}
