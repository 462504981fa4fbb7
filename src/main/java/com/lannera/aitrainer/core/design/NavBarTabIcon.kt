/*
 * Draws one bottom-bar tab glyph inside a 44 dp rounded box. The box's background animates between
 * translucent primary and transparent as highlighting changes. selected and highlighted work
 * independently: selected tints the glyph, and highlighted shows the pill.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Icon of a bottom-bar tab: tinted when selected, on a soft pill while highlighted, with a dot when
 * badged.
 */
@Composable
fun NavBarTabIcon(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    highlighted: Boolean,
    badged: Boolean,
    modifier: Modifier = Modifier,
) {
    // Animates toward the new colour whenever highlighted changes, instead of jumping. The label
    // string only names the animation for tooling.
    val pillColor by animateColorAsState(
        targetValue = if (highlighted) {
            MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)
        } else {
            Color.Transparent
        },
        label = "navBarTabPill",
    )
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(pillColor),
        contentAlignment = Alignment.Center,
    ) {
        // label doubles as the content description, so accessibility services announce the tab by
        // that text.
        Icon(
            imageVector = icon,
            contentDescription = label,
            modifier = Modifier.size(24.dp),
            tint = if (selected) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
        if (badged) {
            // In the 44 dp box, the dot spans 28 to 36 dp across and 8 to 16 dp down. It therefore
            // overlaps the top-right corner of the 24 dp icon, which spans 10 to 34 dp.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 8.dp, end = 8.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(FinColors.accentWarm),
            )
        }
    }
}
