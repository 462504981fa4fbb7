/*
 * Holds a single immutable snapshot of what the profile screen shows: the user profile,
 * subscription tier and state, theme, language, weekly schedule, measurement reminder settings and
 * photo URI. Every property has a default, so a no-argument instance starts with a null profile, a
 * free subscription and weekly reminders on Monday with push off.
 */
package com.lannera.aitrainer.feature.profile

import com.lannera.aitrainer.data.plan.WeeklySchedule
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.model.ThemeMode
import com.lannera.aitrainer.domain.model.UserProfile
import com.lannera.aitrainer.domain.subscription.SubscriptionState
import java.time.DayOfWeek

/**
 * All properties are val, so changes are made by producing a new instance with copy().
 */
data class ProfileUiState(
    val profile: UserProfile? = null,
    val tier: String = "FREE",
    val subscription: SubscriptionState = SubscriptionState.free(),
    val theme: ThemeMode = ThemeMode.SYSTEM,
    val language: AppLanguage = AppLanguage.SYSTEM,
    val schedule: WeeklySchedule = WeeklySchedule(),
    val measurementFrequency: MeasurementReminderFrequency = MeasurementReminderFrequency.WEEKLY,
    val measurementPushEnabled: Boolean = false,
    val measurementWeekday: DayOfWeek = DayOfWeek.MONDAY,
    /** URI выбранного фото профиля (или null, если не задано). */
    val photoUri: String? = null,
)
