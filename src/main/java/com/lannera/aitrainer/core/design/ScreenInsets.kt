/*
 * Supplies padding modifiers for screen edges: a reduced top inset under the status bar, a bottom
 * action area that clears the navigation bar, and a fixed gap for bottom navigation buttons.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

// Pads the top by only part (45%) of the status bar height.
fun Modifier.compactStatusBarsPadding(): Modifier = composed {
    val statusBarInset = WindowInsets.statusBars.getTop(LocalDensity.current)
    // A 100 px status bar gives 45 px here, because the fraction is cut off when converted to an
    // integer, and the floor of zero keeps the padding from going negative.
    val compactInset = (statusBarInset * 0.45f).toInt().coerceAtLeast(0)
    padding(top = with(LocalDensity.current) { compactInset.toDp() })
}

fun Modifier.screenBottomActionPadding(): Modifier = composed {
    padding(horizontal = 20.dp, vertical = 6.dp)
        .padding(WindowInsets.navigationBars.asPaddingValues())
}

@Composable
fun bottomNavButtonPadding(): Modifier = Modifier.padding(bottom = 8.dp)
