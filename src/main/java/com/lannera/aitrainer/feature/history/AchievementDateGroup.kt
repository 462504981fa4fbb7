/*
 * Pairs a yyyy-MM-dd day key with that day's achievement entries.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementEntry

data class AchievementDateGroup(
    val dateKey: String,
    val entries: List<AchievementEntry>
)
