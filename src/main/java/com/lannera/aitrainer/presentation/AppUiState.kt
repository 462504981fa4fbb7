/*
 * Snapshot of app-wide startup flags and display preferences; the defaults mean dark theme,
 * Russian, not ready, logged out and onboarding pending.
 */
package com.lannera.aitrainer.presentation

import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.ThemeMode

data class AppUiState(
    val bootstrapReady: Boolean = false,
    val isLoggedIn: Boolean = false,
    val onboardingDone: Boolean = false,
    val themeMode: ThemeMode = ThemeMode.DARK,
    val language: AppLanguage = AppLanguage.RU,
)
