/*
 * Builds the measurement-reminder settings screen state by merging five stored reminder
 * preferences with the subscription status, and writes the user's edits back to those preferences.
 * The single-value setters only persist; the reminder is scheduled only by saveAndSchedule, or
 * through a call with enabled = false when push is switched off. Those calls read state.value at
 * that moment, so a write becomes visible there only after the preference flows emit it.
 */
package com.lannera.aitrainer.feature.measurements

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.core.scheduler.scheduleMeasurementReminder
import com.lannera.aitrainer.domain.model.MeasurementReminderFrequency
import com.lannera.aitrainer.domain.repository.SubscriptionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MeasurementChartViewModel @Inject constructor(
    private val prefs: UserPreferences,
    subscriptionRepository: SubscriptionRepository,
) : ViewModel() {

    /**
     * The preferences are grouped here first because the typed combine overloads stop at five
     * flows, and the state needs a sixth, the subscription. The weekday is clamped because
     * DayOfWeek.of throws outside 1..7; a stored 0 becomes MONDAY and a stored 9 becomes SUNDAY.
     */
    private val preferences: Flow<MeasurementPreferencesState> = combine(
        prefs.measurementReminderFrequency,
        prefs.measurementPushEnabled,
        prefs.measurementPushHour,
        prefs.measurementPushMinute,
        prefs.measurementPushWeekday,
    ) { freq, enabled, hour, minute, weekday ->
        MeasurementPreferencesState(
            frequency = freq,
            pushEnabled = enabled,
            hour = hour,
            minute = minute,
            weekday = DayOfWeek.of(weekday.coerceIn(1, 7)),
        )
    }

    /**
     * Until the first combined emission, state.value is the default MeasurementChartUiState(), and
     * any method reading it sees those defaults.
     */
    val state: StateFlow<MeasurementChartUiState> =
        combine(subscriptionRepository.observeState(), preferences) { sub, prefsState ->
            MeasurementChartUiState(
                isPro = sub.isProActive,
                frequency = prefsState.frequency,
                pushEnabled = prefsState.pushEnabled,
                pushHour = prefsState.hour,
                pushMinute = prefsState.minute,
                pushWeekday = prefsState.weekday,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MeasurementChartUiState())

    fun setFrequency(frequency: MeasurementReminderFrequency): Job = viewModelScope.launch {
        prefs.setMeasurementReminderFrequency(frequency)
    }

    /**
     * Enabling only stores the flag, and nothing is scheduled until saveAndSchedule runs.
     * Disabling also calls the scheduler with the current time, frequency and weekday from state.
     */
    fun setPushEnabled(context: Context, enabled: Boolean): Job = viewModelScope.launch {
        prefs.setMeasurementPushEnabled(enabled)
        if (!enabled) {
            scheduleMeasurementReminder(
                context = context.applicationContext,
                enabled = false,
                hour = state.value.pushHour,
                minute = state.value.pushMinute,
                frequency = state.value.frequency,
                weekday = state.value.pushWeekday,
            )
        }
    }

    fun setPushTime(hour: Int, minute: Int): Job = viewModelScope.launch {
        prefs.setMeasurementPushTime(hour, minute)
    }

    fun setPushWeekday(day: DayOfWeek): Job = viewModelScope.launch {
        prefs.setMeasurementPushWeekday(day.value)
    }

    /**
     * A single snapshot is taken so that every preference write and the scheduler call use the
     * same values, even if the flows emit while the writes run.
     */
    fun saveAndSchedule(context: Context): Job = viewModelScope.launch {
        val s = state.value
        prefs.setMeasurementReminderFrequency(s.frequency)
        prefs.setMeasurementPushEnabled(s.pushEnabled)
        prefs.setMeasurementPushTime(s.pushHour, s.pushMinute)
        prefs.setMeasurementPushWeekday(s.pushWeekday.value)
        scheduleMeasurementReminder(
            context = context.applicationContext,
            enabled = s.pushEnabled,
            hour = s.pushHour,
            minute = s.pushMinute,
            frequency = s.frequency,
            weekday = s.pushWeekday,
        )
    }
}

private data class MeasurementPreferencesState(
    val frequency: MeasurementReminderFrequency,
    val pushEnabled: Boolean,
    val hour: Int,
    val minute: Int,
    val weekday: DayOfWeek,
)
