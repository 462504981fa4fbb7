/*
 * Defines fixed light and dark Material 3 color schemes and a theme wrapper that picks one from
 * the app's ThemeMode, deferring to the device setting for SYSTEM. The wrapper also turns off
 * ripple feedback app-wide by providing a null ripple configuration, then applies the shared
 * typography. isAppDarkTheme repeats the same mode resolution so code outside MaterialTheme can
 * branch on darkness.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import com.lannera.aitrainer.domain.model.ThemeMode

/**
 * Color roles not set here keep Material 3's default light values.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF0A8F6A),
    onPrimary = Color.White,
    secondary = Color(0xFF2563EB),
    onSecondary = Color.White,
    tertiary = Color(0xFFE56B2F),
    background = Color(0xFFF1F6F4),
    onBackground = Color(0xFF111A17),
    surface = Color(0xFFFAFEFC),
    onSurface = Color(0xFF111A17),
    onSurfaceVariant = Color(0xFF53615C),
    outline = Color(0xFFABC1B8),
    outlineVariant = Color(0xFFD8E6E0),
    surfaceContainerHigh = Color(0xFFF8FCFA),
)

/**
 * Tertiary reuses the warm brand accent from FinColors instead of a literal.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF4BE1A4),
    onPrimary = Color(0xFF062A1E),
    secondary = Color(0xFF7DD3FC),
    onSecondary = Color(0xFF082F49),
    tertiary = FinColors.accentWarm,
    background = Color(0xFF070B0F),
    onBackground = Color(0xFFEAF7F1),
    surface = Color(0xFF0D1418),
    onSurface = Color(0xFFEAF7F1),
    onSurfaceVariant = Color(0xFFABC0BA),
    outline = Color(0xFF55716A),
    outlineVariant = Color(0xFF253A3D),
    surfaceContainerHigh = Color(0xFF142027),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinTrainerTheme(mode: ThemeMode = ThemeMode.SYSTEM, content: @Composable () -> Unit) {
    val dark = when (mode) {
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
        // isSystemInDarkTheme reads the current configuration, so this branch updates when the
        // device setting changes.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
    // Disable ripple effects for the entire app.
    CompositionLocalProvider(LocalRippleConfiguration provides null) {
        MaterialTheme(
            colorScheme = if (dark) DarkColors else LightColors,
            typography = finTypography,
            content = content,
        )
    }
}

@Composable
fun isAppDarkTheme(mode: ThemeMode = ThemeMode.SYSTEM): Boolean = when (mode) {
    ThemeMode.LIGHT -> false
    ThemeMode.DARK -> true
    ThemeMode.SYSTEM -> isSystemInDarkTheme()
}
