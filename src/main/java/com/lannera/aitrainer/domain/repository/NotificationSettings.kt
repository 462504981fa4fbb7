/*
 * Defaults: workout reminders off, permission not granted, measurements every 14 days.
 */
package com.lannera.aitrainer.domain.repository

data class NotificationSettings(
    val workoutRemindersEnabled: Boolean = false,
    val measurementIntervalDays: Int = 14,
    val permissionGranted: Boolean = false
)
