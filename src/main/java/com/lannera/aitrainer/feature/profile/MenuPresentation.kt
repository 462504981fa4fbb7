package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.model.UserProfile
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.DayOfWeek
import java.util.Locale

/**
 * Pure presentation policy for the redesigned Профиль hub: grouping order,
 * row summaries and layout flags.
 */
object MenuPresentation {
    val groups: List<MenuGroup> = listOf(
        MenuGroup.ACCOUNT,
        MenuGroup.TRAINING_AND_HEALTH,
        MenuGroup.APP,
    )

    /** No subscription badge is shown in the header. */
    const val headerSubscriptionBadgeVisible = false

    /** Logout sits as a destructive action OUTSIDE the grouped cards. */
    const val logoutInsideGroupedCards = false

    /** 'known' vs 'not set' health/limitations summary state. */
    fun healthSummary(limitationCount: Int): HealthSummaryState =
        if (limitationCount > 0) HealthSummaryState.SET else HealthSummaryState.NONE

    /** Builds the profile/weight detail summary: "30 лет · 173 см · 72,5 кг". */
    fun profileSummary(profile: UserProfile, language: AppLanguage): String {
        // Every language other than RU gets English symbols and wording.
        val locale = if (language == AppLanguage.RU) Locale("ru") else Locale.ENGLISH
        // "0.0" always prints one decimal with the locale separator, so 72.5 becomes "72,5" in RU
        // and "72.5" in English, and 72 becomes "72,0". toInt() below drops any fractional height.
        val kg = DecimalFormat("0.0", DecimalFormatSymbols.getInstance(locale)).format(profile.weightKg)
        return if (language == AppLanguage.RU) {
            "${profile.age} лет · ${profile.heightCm.toInt()} см · $kg кг"
        } else {
            "${profile.age} y.o. · ${profile.heightCm.toInt()} cm · $kg kg"
        }
    }

    /** Builds the training summary: "3 тренировки · 30 минут" / "3 workouts · 20–45 min". */
    fun trainingSummary(schedule: WeeklySchedule, language: AppLanguage): String {
        val minutes = schedule.slots.map { it.durationMin }
        val distinct = minutes.distinct()
        // When all slots share one duration, a single number is shown. An empty schedule falls
        // back to "30". Durations 20, 45 and 30 give "20–45".
        val rangeText = if (distinct.size <= 1) {
            (minutes.firstOrNull() ?: 30).toString()
        } else {
            "${minutes.minOrNull() ?: 30}–${minutes.maxOrNull() ?: 30}"
        }
        // The count comes from schedule.count, not from the number of slots.
        return if (language == AppLanguage.RU) {
            "${schedule.count} тренировки · $rangeText минут"
        } else {
            "${schedule.count} workouts · $rangeText min"
        }
    }

    /**
     * Builds the measurement reminder summary: "Еженедельно · ВС" /
     * "Every 2 weeks · Sun" / "Monthly · Mon" / "Reminders off".
     */
    fun measurementSummary(
        frequency: MeasurementReminderFrequency,
        weekday: DayOfWeek,
        enabled: Boolean,
        language: AppLanguage,
    ): String {
        // A disabled reminder hides both frequency and weekday.
        if (!enabled) {
            return if (language == AppLanguage.RU) "Напоминания выключены" else "Reminders off"
        }
        // This when has no else branch, so adding a frequency fails to compile until it gets a
        // label here.
        val freqLabel = when (frequency) {
            MeasurementReminderFrequency.WEEKLY -> if (language == AppLanguage.RU) "Еженедельно" else "Weekly"
            MeasurementReminderFrequency.BIWEEKLY -> if (language == AppLanguage.RU) "Каждые 2 недели" else "Every 2 weeks"
            MeasurementReminderFrequency.MONTHLY -> if (language == AppLanguage.RU) "Ежемесячно" else "Monthly"
        }
        return "$freqLabel · ${weekdayLabel(weekday, language)}"
    }

    /** Returns the short weekday label (Mon–Sun) for a DayOfWeek. */
    fun weekdayLabel(day: DayOfWeek, language: AppLanguage): String {
        return if (language == AppLanguage.RU) {
            // DayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so SUNDAY maps to index 6, "ВС".
            listOf("ПН", "ВТ", "СР", "ЧТ", "ПТ", "СБ", "ВС")[day.value - 1]
        } else {
            listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")[day.value - 1]
        }
    }

    /** Builds the editor rows with a stable 1-based position label. */
    fun trainingRows(schedule: WeeklySchedule): List<TrainingEditorRowModel> =
        schedule.slots.mapIndexed { index, slot ->
            TrainingEditorRowModel(index = index + 1, durationMin = slot.durationMin)
        }

    /** The profile row contains the avatar. */
    const val profileRowContainsAvatar: Boolean = true

    /** Menu rows center their content vertically. */
    const val rowsCenterVertically: Boolean = true
}
