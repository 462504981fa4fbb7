/*
 * Turns an ordered list of chart points into cubic curve segments, one for each neighbouring pair,
 * for drawing a smooth line.
 */
package com.lannera.aitrainer.core.design

object SmoothChartGeometry {
    // Joins consecutive points with cubic segments whose control points sit at the horizontal midpoint.
    fun segments(points: List<SmoothChartPoint>): List<SmoothChartSegment> {
        // Empty input gives no segments, and a single point gives none either, since drop(1)
        // leaves nothing to map.
        val firstPoint = points.firstOrNull() ?: return emptyList()
        var previousPoint = firstPoint
        return points.drop(1).map { currentPoint ->
            val midX = (previousPoint.x + currentPoint.x) / 2f
            val segment = SmoothChartSegment(
                start = previousPoint,
                control1 = SmoothChartPoint(midX, previousPoint.y),
                control2 = SmoothChartPoint(midX, currentPoint.y),
                end = currentPoint
            )
            previousPoint = currentPoint
            segment
        }
    }
}
