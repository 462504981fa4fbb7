/*
 * Sorts workouts newest first, keeps ten as recent and groups the rest by month in the given zone.
 */
@file:JvmName("HistoryTimelineKt")

package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.HistoryItem
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId

fun buildHistoryTimeline(
    workouts: List<HistoryItem>,
    zoneId: ZoneId = ZoneId.systemDefault(),
): HistoryTimeline {
    // Ties on timestamp are ordered by id, so the cut at ten is deterministic.
    val sorted = workouts.sortedWith(
        compareByDescending<HistoryItem> { it.dateMillis }.thenByDescending { it.id },
    )
    val recent = sorted.take(10)
    // With 12 workouts, the two oldest go to the archive, with the newest month first.
    val archive = sorted
        .drop(10)
        .groupBy { item ->
            YearMonth.from(Instant.ofEpochMilli(item.dateMillis).atZone(zoneId))
        }
        .entries
        .sortedByDescending { it.key }
        .map { (month, monthWorkouts) -> HistoryMonthGroup(month, monthWorkouts) }
    return HistoryTimeline(recent = recent, archive = archive)
}
