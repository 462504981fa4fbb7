package com.lannera.aitrainer.data.energy

import java.time.Instant
import java.time.ZoneId

object EnergyHistoryWindow {
    const val CALENDAR_DAYS: Long = 14L

    // Keeps points from the start of the earliest calendar day in the window up to now.
    fun points(
        points: List<EnergyReservePoint>,
        nowMillis: Long,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): List<EnergyReservePoint> {
        val startOfToday = Instant.ofEpochMilli(nowMillis)
            .atZone(zoneId)
            .toLocalDate()
        // The window starts at local midnight 13 days before today. For example, if now is on the
        // 14th, it begins at 00:00 on the 1st. Points after nowMillis are dropped.
        val startMillis = startOfToday
            .minusDays(CALENDAR_DAYS - 1L)
            .atStartOfDay(zoneId)
            .toInstant()
            .toEpochMilli()
        return points.filter { it.completedAtMillis in startMillis..nowMillis }
    }
}
