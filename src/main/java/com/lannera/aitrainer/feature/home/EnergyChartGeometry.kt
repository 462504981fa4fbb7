/*
 * Maps an energy chart layout onto canvas coordinates and builds drawable paths. create places
 * each anchor inside an inset plot and joins neighbours with cubic segments. It also sizes the
 * markers from the tightest horizontal spacing. paths turns those segments into a line and a fill
 * closed down to a caller-given bottom.
 */
package com.lannera.aitrainer.feature.home

import androidx.compose.ui.graphics.Path
import kotlin.math.min

data class EnergyChartGeometry(
    val points: List<EnergyCanvasPoint>,
    val cubics: List<EnergyCubic>,
    val markerRadius: Float,
    val haloRadius: Float
) {
    fun paths(bottom: Float): Pair<Path, Path> {
        val line = Path().apply {
            points.firstOrNull()?.let { moveTo(it.x, it.y) }
            cubics.forEach {
                cubicTo(
                    it.control1.x,
                    it.control1.y,
                    it.control2.x,
                    it.control2.y,
                    it.end.x,
                    it.end.y
                )
            }
        }
        // With two or more points the fill drops to bottom under the last point, runs back under
        // the first and closes. Otherwise it only repeats the line.
        val fill = Path().apply {
            addPath(line)
            if (points.size > 1) {
                lineTo(points.last().x, bottom)
                lineTo(points.first().x, bottom)
                close()
            }
        }
        return line to fill
    }

    companion object {
        fun create(
            layout: EnergyChartLayout,
            width: Float,
            height: Float,
            density: Float
        ): EnergyChartGeometry {
            require(width.isFinite() && height.isFinite() && width >= 0f && height >= 0f)
            require(density.isFinite() && density > 0f)
            // Inset is 6 dp, shrunk to a quarter of the smaller side on tiny canvases so the plot
            // size stays non-negative; e.g. 300 by 100 at density 2 gives 12 and a 276 by 76 plot.
            val inset = min(6f * density, min(width / 4f, height / 4f))
            val plotWidth = width - inset * 2f
            val plotHeight = height - inset * 2f
            val points = layout.anchors.map { anchor ->
                EnergyCanvasPoint(
                    x = inset + (plotWidth * anchor.xFraction).toFloat(),
                    y = inset + (plotHeight * (1.0 - anchor.value / 100.0)).toFloat()
                )
            }
            // Capped at 6 dp and at 40% of the smallest gap between neighbours, so halos stay
            // apart; with fewer than two points plotWidth is used instead.
            val tangentLimit = min(
                6f * density,
                ((points.zipWithNext { a, b -> b.x - a.x }
                    .minOrNull() ?: plotWidth) * 0.4f).coerceAtLeast(0f)
            )
            // Controls at the horizontal midpoint with the end y values give flat tangents, so a
            // segment never rises or dips past its endpoints.
            val cubics = points.zipWithNext { a, b ->
                val midX = a.x + ((b.x - a.x) / 2f)
                EnergyCubic(
                    start = a,
                    control1 = EnergyCanvasPoint(midX, a.y),
                    control2 = EnergyCanvasPoint(midX, b.y),
                    end = b
                )
            }

            return EnergyChartGeometry(
                points = points,
                cubics = cubics,
                markerRadius = min(2.5f * density, tangentLimit / 2f),
                haloRadius = tangentLimit
            )
        }
    }
}
