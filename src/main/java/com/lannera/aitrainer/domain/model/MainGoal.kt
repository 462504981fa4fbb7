/*
 * Closed set of six goals, with no data attached to each value.
 */
package com.lannera.aitrainer.domain.model

enum class MainGoal {
    HYPERTROPHY,
    FAT_LOSS,
    TONE,
    STRENGTH,
    ENDURANCE,
    MAINTENANCE,
}
