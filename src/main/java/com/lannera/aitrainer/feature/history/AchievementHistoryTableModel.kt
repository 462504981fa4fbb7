/*
 * Picks the 20 newest entries and splits them into the newest 10 on the left and the rest on the
 * right; with 10 or fewer entries, the right column is empty.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementEntry

object AchievementHistoryTableModel {
    const val rowUsesCard = false

    fun latest(entries: List<AchievementEntry>): List<AchievementEntry> {
        return entries.sortedByDescending { it.recordedAtMillis }.take(20)
    }

    fun columns(entries: List<AchievementEntry>): AchievementTableColumns {
        val latest = latest(entries)
        return AchievementTableColumns(left = latest.take(10), right = latest.drop(10))
    }
}
