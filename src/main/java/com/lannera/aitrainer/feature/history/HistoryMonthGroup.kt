package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

/**
 * Workouts of one calendar month. The key derives from the YearMonth, not from
 * the localized label.
 */
data class HistoryMonthGroup(
    val yearMonth: YearMonth,
    val workouts: List<HistoryItem>,
) {
    /**
     * YearMonth prints as ISO year-month, so the key is the same in every locale.
     */
    val key: String = "month-$yearMonth"

    fun label(locale: Locale): String {
        val monthName = yearMonth.month.getDisplayName(TextStyle.FULL_STANDALONE, locale)
        // Standalone month names can be lowercase in some locales, so only the first character is
        // titlecased.
        val localizedMonth = monthName.replaceFirstChar { character ->
            if (character.isLowerCase()) {
                character.titlecase(locale)
            } else {
                character.toString()
            }
        }
        return "$localizedMonth ${yearMonth.year}"
    }
}
