/*
 * Four training places; ScheduledWorkout uses GYM when no place is given.
 */
package com.lannera.aitrainer.domain.model

enum class TrainingPlace {
    HOME,
    GYM,
    OUTDOOR,
    MIXED,
}
