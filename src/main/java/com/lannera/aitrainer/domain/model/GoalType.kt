/*
 * Enumerates the nine kinds of training goal, from hypertrophy through cardio.
 */
package com.lannera.aitrainer.domain.model

enum class GoalType {
    HYPERTROPHY,
    FAT_LOSS,
    TONE,
    STRENGTH,
    ENDURANCE,
    MAINTENANCE,
    RECOVERY,
    TECHNIQUE_CONTROL,
    CARDIO
}
