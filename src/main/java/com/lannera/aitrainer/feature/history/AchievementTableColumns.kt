/*
 * Pairs the left and right entry lists built by AchievementHistoryTableModel.columns.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementEntry

data class AchievementTableColumns(
    val left: List<AchievementEntry>,
    val right: List<AchievementEntry>
)
