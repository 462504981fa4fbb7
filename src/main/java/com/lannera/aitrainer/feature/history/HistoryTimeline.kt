/*
 * Recent workouts plus the month-grouped archive; workoutIds lists recent ids first, then archive
 * ids in group order.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem

data class HistoryTimeline(
    val recent: List<HistoryItem>,
    val archive: List<HistoryMonthGroup>,
) {
    val workoutIds: List<String> = recent.map { it.id } +
        archive.flatMap { group -> group.workouts.map { it.id } }
}
