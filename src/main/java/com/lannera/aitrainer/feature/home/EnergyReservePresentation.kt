/*
 * Holds fixed presentation settings for the energy reserve card and lists recent workouts, newest
 * first.
 */
package com.lannera.aitrainer.feature.home

import com.lannera.aitrainer.data.energy.EnergyHistoryWindow
import com.lannera.aitrainer.data.energy.EnergyReservePoint
import java.time.ZoneId

internal object EnergyReservePresentation {
    const val historyCalendarDays = 14L
    const val cardGraphCount = 1
    const val skipButtonHorizontalPaddingDp = 14
    const val detailRowMinHeightDp = 44
    const val chartFillAlpha = 0.32f
    const val valueInTitleRow = true
    const val valueRepeatedBelowHeader = false

    /**
     * The window filtering is done by EnergyHistoryWindow.points; the clock and zone default to
     * the system's but can be passed in for repeatable results.
     */
    fun latestWorkouts(
        points: List<EnergyReservePoint>,
        nowMillis: Long = System.currentTimeMillis(),
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): List<EnergyReservePoint> = EnergyHistoryWindow.points(points, nowMillis, zoneId)
        .sortedByDescending(EnergyReservePoint::completedAtMillis)
}
