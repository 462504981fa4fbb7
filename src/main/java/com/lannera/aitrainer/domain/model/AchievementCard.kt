/*
 * Groups an achievement record with its latest entry and its entry history.
 */
package com.lannera.aitrainer.domain.model

data class AchievementCard(
    val record: AchievementRecord,
    val latest: AchievementEntry?,
    val history: List<AchievementEntry>,
)
