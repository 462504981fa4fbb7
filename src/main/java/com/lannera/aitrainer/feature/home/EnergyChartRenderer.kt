/*
 * Draws the energy reserve chart on a Compose canvas as a gradient fill, an accent line and
 * circular markers, using pixel geometry built from the summary's layout and the canvas size.
 * energyChartMarkers pairs each layout anchor with the geometry point at the same index, so both
 * lists must stay aligned. Radii and stroke width are multiplied by density to get pixels.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.core.design.FinColors
import com.lannera.aitrainer.data.energy.EnergyReserveSummary
import kotlin.math.hypot

@Composable
fun EnergyChart(
    summary: EnergyReserveSummary,
    modifier: Modifier = Modifier,
    detail: Boolean = false,
) {
    // The layout depends only on the summary, while the geometry also needs the canvas size, so
    // the geometry is built inside the draw lambda.
    val layout = EnergyChartLayout.create(summary)
    val accent = FinColors.accentGradientStart
    Canvas(modifier = modifier) {
        val geometry = EnergyChartGeometry.create(layout, size.width, size.height, density)
        val (linePath, fillPath) = geometry.paths(size.height)
        val strokeWidth = energyChartStrokeWidth(density)
        // The fill is drawn first so the line stroke paints over its edge, and the gradient fades
        // downward from the translucent accent to transparent.
        drawPath(
            fillPath,
            Brush.verticalGradient(
                listOf(
                    accent.copy(alpha = EnergyReservePresentation.chartFillAlpha),
                    Color.Transparent,
                ),
            ),
        )
        drawPath(linePath, accent, style = Stroke(strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
        if (geometry.points.size == 1) {
            val point = geometry.points.single()
            // A lone point gets a short line ending at it so it stays visible.
            val seed = minOf(6.dp.toPx(), point.x)
            // The seed is clamped to point.x so the segment never starts to the right of the
            // point; at density 2, 6dp is 12px, so a point at x = 8 gives a zero-length segment.
            drawLine(accent, Offset(seed, point.y), Offset(point.x, point.y), strokeWidth, StrokeCap.Round)
        }
        energyChartMarkers(layout, geometry, density, detail).forEach { marker ->
            drawCircle(accent.copy(alpha = 1f), marker.radius, Offset(marker.point.x, marker.point.y))
        }
    }
}

internal fun energyChartMarkers(
    layout: EnergyChartLayout,
    geometry: EnergyChartGeometry,
    density: Float,
    detail: Boolean,
): List<EnergyChartMarker> {
    require(layout.anchors.size == geometry.points.size)
    // indexOfLast returns -1 when no anchor is AFTER, and getOrNull(-1) then yields null, so every
    // NOW marker is kept.
    val afterIndex = layout.anchors.indexOfLast { it.phase == EnergyChartPhase.AFTER }
    val after = geometry.points.getOrNull(afterIndex)
    return buildList {
        layout.anchors.forEachIndexed { index, anchor ->
            val point = geometry.points[index]
            val marker = when (anchor.phase) {
                EnergyChartPhase.BEFORE -> EnergyChartMarker(point, (if (detail) 3f else 2.5f) * density)
                EnergyChartPhase.AFTER -> EnergyChartMarker(point, (if (detail) 3f else 2.5f) * density)
                EnergyChartPhase.NOW -> {
                    // Skip the "now" marker when it sits on top of the last "after" marker.
                    if (after != null && hypot(point.x - after.x, point.y - after.y) <= 0.5f) null
                    else EnergyChartMarker(point, 3f * density)
                }
            }
            marker?.let(::add)
        }
    }
}

internal fun energyChartStrokeWidth(density: Float) = 3f * density
