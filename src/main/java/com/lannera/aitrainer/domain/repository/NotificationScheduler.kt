/*
 * Declares notification control: settings are read as a Flow and written as a full
 * NotificationSettings value, and reminders are scheduled for a workout time or a measurement
 * interval.
 */
package com.lannera.aitrainer.domain.repository

import kotlinx.coroutines.flow.Flow

interface NotificationScheduler {
    fun observeSettings(): Flow<NotificationSettings>
    suspend fun updateSettings(settings: NotificationSettings)
    suspend fun scheduleWorkoutReminder(place: String, atMillis: Long, muscles: List<String>)
    suspend fun scheduleMeasurementReminder(intervalDays: Int)
    suspend fun cancelAll()
}
