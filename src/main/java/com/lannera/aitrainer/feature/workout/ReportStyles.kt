/*
 * Defines the report's text styles as composable getters that read MaterialTheme on every access,
 * so they follow the current theme instead of a value fixed once. The two title styles add a font
 * weight to the theme's typography, and the body styles pass the theme's styles through unchanged.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

/** Text styles shared by the report screen and its cards. */
internal val reportTitleStyle: TextStyle
    /**
     * copy returns a new style, so the theme's headlineSmall itself is left unchanged.
     */
    @Composable get() = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)

internal val reportSectionTitleStyle: TextStyle
    @Composable get() = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)

internal val reportBodyStyle: TextStyle
    @Composable get() = MaterialTheme.typography.bodyMedium

internal val reportSecondaryStyle: TextStyle
    @Composable get() = MaterialTheme.typography.bodySmall
