package com.lannera.aitrainer.core.localization

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import com.lannera.aitrainer.domain.model.AppLanguage

/**
 * Applies an explicit app language for the whole process through AppCompat.
 * [AppLanguage.SYSTEM] clears the override so the system locale is used.
 */
object AppLocale {
    fun apply(language: AppLanguage) {
        val locales = when (language) {
            AppLanguage.RU -> LocaleListCompat.forLanguageTags("ru")
            AppLanguage.EN -> LocaleListCompat.forLanguageTags("en")
            AppLanguage.SYSTEM -> LocaleListCompat.getEmptyLocaleList()
        }
        // The choice applies to the whole process, and AppCompat recreates running activities so
        // they pick up the new locale.
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
