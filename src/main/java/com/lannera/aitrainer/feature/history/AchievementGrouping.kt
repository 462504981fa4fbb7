/*
 * Buckets entries into calendar days in the given time zone, keyed yyyy-MM-dd.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.domain.model.AchievementEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun groupAchievementEntriesByDate(
    entries: List<AchievementEntry>,
    timeZone: TimeZone = TimeZone.getDefault()
): List<AchievementDateGroup> {
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { this.timeZone = timeZone }
    // Sorting first makes both the groups and the rows within each run oldest to newest, since
    // groupBy keeps first-seen key order.
    return entries
        .sortedBy { it.recordedAtMillis }
        .groupBy { formatter.format(Date(it.recordedAtMillis)) }
        .map { (dateKey, rows) -> AchievementDateGroup(dateKey, rows) }
}
