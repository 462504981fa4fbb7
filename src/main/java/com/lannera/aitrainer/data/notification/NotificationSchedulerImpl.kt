/*
 * Keeps notification settings in UserPreferences as one JSON string, converting through
 * NotificationSettingsJson on every read and write. observeSettings re-parses each time the stored
 * string changes. The reminder methods only rewrite those stored settings and never reach a
 * platform alarm.
 */
package com.lannera.aitrainer.data.notification

import com.lannera.aitrainer.core.datastore.UserPreferences
import com.lannera.aitrainer.domain.repository.NotificationScheduler
import com.lannera.aitrainer.domain.repository.NotificationSettings
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class NotificationSchedulerImpl @Inject constructor(
    private val prefs: UserPreferences,
) : NotificationScheduler {

    override fun observeSettings(): Flow<NotificationSettings> =
        prefs.notificationSettingsJson.map(NotificationSettingsJson::parse)

    override suspend fun updateSettings(settings: NotificationSettings) {
        prefs.setNotificationSettingsJson(NotificationSettingsJson.toJson(settings))
    }

    override suspend fun scheduleWorkoutReminder(
        place: String,
        atMillis: Long,
        muscles: List<String>,
    ) {
        // No-op: workout reminders are not scheduled yet.
    }

    override suspend fun scheduleMeasurementReminder(intervalDays: Int) {
        // first() reads the stored value once, and copy changes only the interval, so the workout
        // and permission flags are kept.
        val current = observeSettings().first()
        updateSettings(current.copy(measurementIntervalDays = intervalDays))
    }

    override suspend fun cancelAll() {
        // Writing a default-constructed NotificationSettings resets all three fields to their
        // constructor defaults.
        updateSettings(NotificationSettings())
    }
}
