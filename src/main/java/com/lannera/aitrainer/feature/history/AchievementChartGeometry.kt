/*
 * Turns a value series into chart geometry: which points a window shows, their pixel positions,
 * tick values and tooltip placement. The fractional ContinuousChartViewport feeds
 * continuousIndices and continuousPoints, and the whole-index ChartViewport feeds slice and
 * points. Windows start at the series end via the latest functions, change through zoom and pan,
 * then map to pixels through contentRect, domain and valueToY.
 */
package com.lannera.aitrainer.feature.history

import com.lannera.aitrainer.core.design.SmoothChartPoint
import kotlin.math.ceil
import kotlin.math.floor

object AchievementChartGeometry {
    fun latestContinuousViewport(totalPoints: Int, preferredCount: Int = 10): ContinuousChartViewport {
        // The window is capped by preferredCount and anchored to the last point: 25 points with
        // preferredCount 10 give start 15 and visible 10, while 4 points give start 0 and visible
        // 4.
        val visible = totalPoints.coerceAtLeast(0).coerceAtMost(preferredCount.coerceAtLeast(1)).toFloat()
        return ContinuousChartViewport(start = (totalPoints - visible).coerceAtLeast(0f), visibleCount = visible)
    }

    // Keeps the point under focalFraction of the current viewport at the same relative position after zooming.
    fun zoomContinuousViewport(current: ContinuousChartViewport, totalPoints: Int, zoomFactor: Float, focalFraction: Float = 0.5f): ContinuousChartViewport {
        if (totalPoints <= 2) return ContinuousChartViewport(0f, totalPoints.coerceAtLeast(0).toFloat())
        // The 0.1 floor keeps a zero or negative factor from dividing by zero, and the window
        // stays between 3 points and the full series.
        val visible = (current.visibleCount / zoomFactor.coerceAtLeast(0.1f)).coerceIn(3f, totalPoints.toFloat())
        val focal = focalFraction.coerceIn(0f, 1f)
        val focalIndex = current.start + (current.visibleCount - 1f) * focal
        // Example: start 10, visibleCount 10 and focal 0.5 give focalIndex 14.5, so zooming by 2
        // gives visible 5 and start 12.5.
        val start = (focalIndex - (visible - 1f) * focal).coerceIn(0f, (totalPoints - visible).coerceAtLeast(0f))
        return ContinuousChartViewport(start, visible)
    }

    fun panContinuousViewport(current: ContinuousChartViewport, totalPoints: Int, deltaPoints: Float): ContinuousChartViewport {
        val maxStart = (totalPoints - current.visibleCount).coerceAtLeast(0f)
        return current.copy(start = (current.start + deltaPoints).coerceIn(0f, maxStart))
    }

    fun continuousIndices(viewport: ContinuousChartViewport, totalPoints: Int): IntRange {
        if (totalPoints <= 0 || viewport.visibleCount <= 0f) return IntRange.EMPTY
        // Floor and ceil include points only partly inside the window, so the line reaches both
        // edges, and last never precedes first.
        val first = floor(viewport.start).toInt().coerceIn(0, totalPoints - 1)
        val last = ceil(viewport.endInclusive).toInt().coerceIn(first, totalPoints - 1)
        return first..last
    }

    fun continuousPoints(values: List<Float>, indices: IntRange, viewport: ContinuousChartViewport, rect: ChartContentRect): List<SmoothChartPoint> {
        if (indices.isEmpty() || values.isEmpty()) return emptyList()
        // The vertical scale fits only the indices passed in, so it rescales as the window moves.
        val visibleValues = indices.mapNotNull { values.getOrNull(it) }
        val domain = domain(visibleValues)
        // Span is floored at 1, and x is not clamped, so edge points may fall outside the rect:
        // start 12.5, visibleCount 5 and width 400 put index 12 at left - 50.
        val span = (viewport.visibleCount - 1f).coerceAtLeast(1f)
        val width = rect.right - rect.left
        return indices.mapNotNull { index ->
            val value = values.getOrNull(index) ?: return@mapNotNull null
            val x = rect.left + (index - viewport.start) * width / span
            SmoothChartPoint(x, valueToY(value, rect, domain))
        }
    }

    fun latestViewport(totalPoints: Int, preferredCount: Int = 10): ChartViewport {
        val visible = totalPoints.coerceAtLeast(0).coerceAtMost(preferredCount.coerceAtLeast(1))
        return ChartViewport((totalPoints - visible).coerceAtLeast(0), visible)
    }

    fun zoomViewport(current: ChartViewport, totalPoints: Int, zoomFactor: Float): ChartViewport {
        if (totalPoints <= 2) return ChartViewport(0, totalPoints.coerceAtLeast(0))
        // toInt truncates, so 10 points zoomed by 1.5 become 6, and the centre is kept, so a
        // window at start 0 with 10 visible moves to start 2.
        val visible = (current.visibleCount / zoomFactor.coerceAtLeast(0.1f)).toInt()
            .coerceIn(3, totalPoints)
        val center = current.startIndex + current.visibleCount / 2f
        val start = (center - visible / 2f).toInt().coerceIn(0, (totalPoints - visible).coerceAtLeast(0))
        return ChartViewport(start, visible)
    }

    fun panViewport(current: ChartViewport, totalPoints: Int, deltaPoints: Int): ChartViewport {
        val maxStart = (totalPoints - current.visibleCount).coerceAtLeast(0)
        return current.copy(startIndex = (current.startIndex + deltaPoints).coerceIn(0, maxStart))
    }

    fun <T> slice(values: List<T>, viewport: ChartViewport): List<T> {
        // Clamping to the list size makes a window past the end yield a shorter or empty list.
        val start = viewport.startIndex.coerceIn(0, values.size)
        val end = viewport.endExclusive.coerceIn(start, values.size)
        return values.subList(start, end)
    }

    fun contentRect(
        width: Float,
        height: Float,
        horizontalInset: Float,
        topInset: Float,
        bottomInset: Float
    ): ChartContentRect {
        // Right and bottom stay at least 1 past left and top, keeping width and height positive.
        return ChartContentRect(
            left = horizontalInset,
            top = topInset,
            right = maxOf(horizontalInset + 1f, width - horizontalInset),
            bottom = maxOf(topInset + 1f, height - bottomInset)
        )
    }

    fun points(values: List<Float>, rect: ChartContentRect): List<SmoothChartPoint> {
        if (values.isEmpty()) return emptyList()
        val domain = domain(values)
        val width = rect.right - rect.left
        return values.mapIndexed { index, value ->
            val x = if (values.size == 1) (rect.left + rect.right) / 2f else rect.left + width * index / values.lastIndex
            val y = valueToY(value, rect, domain)
            SmoothChartPoint(x.coerceIn(rect.left, rect.right), y)
        }
    }

    fun domain(values: List<Float>): ChartDomain {
        val min = values.minOrNull() ?: 0f
        val max = values.maxOrNull() ?: min
        return ChartDomain(min, max)
    }

    fun valueToY(value: Float, rect: ChartContentRect, domain: ChartDomain): Float {
        val height = rect.bottom - rect.top
        // Flat data has no range to divide by, so it sits at mid-height.
        if (domain.max == domain.min) return rect.top + height / 2f
        // Screen y grows downward, so the minimum maps to the bottom: domain 10..20, value 15, top
        // 0 and bottom 100 give y 50.
        val ratio = ((value - domain.min) / (domain.max - domain.min)).coerceIn(0f, 1f)
        return (rect.bottom - ratio * height).coerceIn(rect.top, rect.bottom)
    }

    fun ticks(values: List<Float>, count: Int = 3): List<Float> {
        if (values.isEmpty()) return emptyList()
        val domain = domain(values)
        // At least two ticks are returned, from max down to min in equal steps: values 0..90 with
        // count 3 give 90, 45, 0.
        if (domain.min == domain.max) return List(count.coerceAtLeast(2)) { domain.min }
        return List(count.coerceAtLeast(2)) { index ->
            domain.max - ((domain.max - domain.min) * index / (count.coerceAtLeast(2) - 1))
        }
    }

    // Prefers placing the tooltip to the right of and above the point; belowPoint is set when it goes below.
    fun tooltipPosition(point: SmoothChartPoint, bounds: ChartContentRect, tooltipWidth: Float, tooltipHeight: Float, gap: Float): TooltipPosition {
        val rightX = point.x + gap
        val leftX = point.x - gap - tooltipWidth
        val x = when {
            rightX + tooltipWidth <= bounds.right -> rightX
            leftX >= bounds.left -> leftX
            else -> rightX.coerceIn(bounds.left, (bounds.right - tooltipWidth).coerceAtLeast(bounds.left))
        }
        val aboveY = point.y - gap - tooltipHeight
        // Without room above, the tooltip drops to gap below the point, and the final clamps keep
        // it inside bounds.
        val requestedY = if (aboveY < bounds.top) point.y + gap else aboveY
        return TooltipPosition(
            x = x.coerceIn(bounds.left, (bounds.right - tooltipWidth).coerceAtLeast(bounds.left)),
            y = requestedY.coerceIn(bounds.top, (bounds.bottom - tooltipHeight).coerceAtLeast(bounds.top)),
            belowPoint = aboveY < bounds.top
        )
    }

    /**
     * An empty list returns true.
     */
    fun controlsStayWithinBounds(points: List<SmoothChartPoint>, rect: ChartContentRect): Boolean {
        return points.all { point ->
            point.x in rect.left..rect.right && point.y in rect.top..rect.bottom
        }
    }
}
