/*
 * Lists four backup schedule options: OFF, DAILY, WEEKLY and AFTER_WORKOUT.
 */
package com.lannera.aitrainer.domain.model

enum class BackupFrequency {
    OFF,
    DAILY,
    WEEKLY,
    AFTER_WORKOUT
}
