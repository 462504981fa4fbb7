/*
 * Draws a row with language chips at the start and a theme toggle at the end. The bar holds no
 * state and reports each choice through its callbacks. The toggle decides from the effective
 * darkness, not from the stored mode, and always reports an explicit LIGHT or DARK.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.appLanguageLabel
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode

/**
 * Language chips (RU, EN) and a light/dark switch. The switch turns the current look over, so
 * from SYSTEM it picks the opposite of what the device shows now.
 */
@Composable
fun AppLocaleThemeBar(
    language: AppLanguage,
    themeMode: ThemeMode,
    onLanguageChange: (AppLanguage) -> Unit,
    onThemeChange: (ThemeMode) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The toggle action and the choice of icon both read this one value, so they always agree.
    // After a tap, the stored mode is LIGHT or DARK and no longer SYSTEM.
    val dark = isAppDarkTheme(themeMode)
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // SpaceBetween on the outer row pushes this chip group to the start and the theme button
        // to the end.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only RU and EN are offered, in that order. A language outside this list would leave
            // no chip selected.
            listOf(AppLanguage.RU, AppLanguage.EN).forEach { item ->
                AccentChip(
                    text = appLanguageLabel(item),
                    selected = language == item,
                    onClick = { onLanguageChange(item) },
                    compact = true,
                )
            }
        }
        // Each icon's content description names the mode a tap would switch to, not the current
        // one.
        AppIconButton(
            onClick = { onThemeChange(if (dark) ThemeMode.LIGHT else ThemeMode.DARK) },
        ) {
            // The sun offers light mode while dark is on, the moon offers dark mode.
            if (dark) {
                Icon(
                    imageVector = Icons.Outlined.LightMode,
                    contentDescription = localizedStringResource(R.string.settings_theme_light),
                    tint = FinColors.accentGradientStart,
                )
            } else {
                // A fixed dark slate tint is used because this icon appears only when the look is
                // light.
                Icon(
                    imageVector = Icons.Filled.DarkMode,
                    contentDescription = localizedStringResource(R.string.settings_theme_dark),
                    tint = Color(0xFF1E293B),
                )
            }
        }
    }
}
