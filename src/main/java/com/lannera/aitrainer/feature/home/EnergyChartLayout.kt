/*
 * Builds the ordered chart anchors from an energy reserve summary and spaces them across the
 * width. Each workout in the history window adds a before and an after value, and one current
 * value follows. X positions track how much the value changes rather than elapsed time, so big
 * swings get more room while every step keeps a minimum gap.
 */
package com.lannera.aitrainer.feature.home

import com.lannera.aitrainer.data.energy.EnergyHistoryWindow
import com.lannera.aitrainer.data.energy.EnergyReserveSummary
import java.time.ZoneId
import kotlin.math.abs

data class EnergyChartLayout(
    val anchors: List<EnergyChartAnchor>,
    val minimumGapFraction: Double
) {
    companion object {
        fun create(
            summary: EnergyReserveSummary,
            nowMillis: Long = System.currentTimeMillis(),
            zoneId: ZoneId = ZoneId.systemDefault()
        ): EnergyChartLayout {
            val points = EnergyHistoryWindow
                .points(summary.points, nowMillis, zoneId)
                .sortedBy { it.completedAtMillis }
            // Anchors run before then after for each workout in completion order, with the NOW
            // anchor always last, so the list is never empty.
            val anchors = buildList {
                points.forEach { point ->
                    add(
                        EnergyChartAnchor(
                            workoutId = point.workoutId,
                            timestampMillis = point.completedAtMillis,
                            phase = EnergyChartPhase.BEFORE,
                            value = point.reserveBefore
                        )
                    )
                    add(
                        EnergyChartAnchor(
                            workoutId = point.workoutId,
                            timestampMillis = point.completedAtMillis,
                            phase = EnergyChartPhase.AFTER,
                            value = point.reserveAfter
                        )
                    )
                }
                add(
                    EnergyChartAnchor(
                        workoutId = null,
                        timestampMillis = nowMillis,
                        phase = EnergyChartPhase.NOW,
                        value = summary.exactValue
                    )
                )
            }
            // A non-finite value or one outside 0–100 throws IllegalArgumentException, because the
            // geometry maps 0–100 straight onto plot height.
            require(anchors.all { it.value.isFinite() && it.value in 0.0..100.0 })

            // With no history only the NOW anchor exists, and it is pinned to the right edge.
            if (anchors.size == 1) {
                return EnergyChartLayout(
                    anchors = listOf(anchors.single().copy(xFraction = 1.0)),
                    minimumGapFraction = 1.0
                )
            }

            val motions = anchors.zipWithNext { from, to -> abs(to.value - from.value) }
            val totalMotion = motions.sum()
            // 40% of the width is split evenly between steps and the other 60% by each step's
            // share of total motion, so the steps add up to 1.0. For example, values 80, 50, 50
            // give motions 30 and 0, a gap of 0.2 and x positions 0, 0.8 and 1.0.
            val minimumGap = 0.40 / motions.size
            var displayPosition = 0.0
            val positioned = anchors.mapIndexed { index, anchor ->
                if (index > 0) {
                    // When every value is equal, totalMotion is zero and the steps are spaced
                    // evenly.
                    val motionShare = if (totalMotion > 0.0) {
                        motions[index - 1] / totalMotion
                    } else {
                        1.0 / motions.size
                    }
                    displayPosition += minimumGap + motionShare * (1.0 - 0.40)
                }
                // The last anchor is set to exactly 1.0 so rounding cannot leave it short of the
                // right edge.
                anchor.copy(
                    xFraction = if (index == anchors.lastIndex) 1.0 else displayPosition
                )
            }

            return EnergyChartLayout(
                anchors = positioned,
                minimumGapFraction = minimumGap
            )
        }
    }
}
