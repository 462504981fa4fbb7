/*
 * Renders a stateless RPE picker. A header row shows the rounded value, colored by its band,
 * between two end labels. Below it sits a Material 3 slider whose own track and ticks are
 * transparent, so a Canvas-drawn blue-to-red gradient underneath shows through. The slider snaps
 * to whole numbers 1 to 10 and only reports drags through onValueChange, so the caller must pass
 * the new value back in. rpeColor picks the band color for the number and thumb, and rpeThumbColor
 * darkens it for the thumb body.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.localization.localizedStringResource
import kotlin.collections.listOf
import kotlin.math.roundToInt

/**
 * These five colors are the evenly spaced stops of the track gradient, and they are also the band
 * colors that rpeColor returns.
 */
private val RpeBlue = Color(0xFF2196F3)
private val RpeCyan = Color(0xFF26C6DA)
private val RpeGreen = Color(0xFF4CAF50)
private val RpeOrange = Color(0xFFFF9800)
private val RpeRed = Color(0xFFF44336)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RpeGradientSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both colors are recomputed from value on every recomposition, so they change while dragging
    // only if the caller updates value.
    val levelColor = rpeColor(value)
    val thumbColor = rpeThumbColor(value)
    val trackHeight = 12.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both end labels get weight 1, so they split the leftover width equally and keep the
            // number in the middle.
            Text(
                text = localizedStringResource(R.string.rpe_very_easy),
                modifier = Modifier.weight(1.0f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = localizedStringResource(R.string.rpe_value, value.roundToInt()),
                color = levelColor,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = localizedStringResource(R.string.rpe_very_hard),
                modifier = Modifier.weight(1.0f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelSmall,
            )
        }

        // The canvas and the slider are stacked centered in this fixed-height box, so the
        // transparent slider track lies over the painted gradient.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(top = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Gradient track drawn behind the slider, whose own track is transparent
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height(trackHeight)
                    .align(Alignment.Center),
            ) {
                // The line runs through the vertical middle with a stroke as wide as the canvas is
                // tall, so it fills the 12.dp band. The round caps reach half a stroke past each
                // end.
                val y = size.height / 2f
                drawLine(
                    brush = Brush.horizontalGradient(
                        colors = listOf(RpeBlue, RpeCyan, RpeGreen, RpeOrange, RpeRed),
                    ),
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = size.height,
                    cap = StrokeCap.Round,
                )
            }

            // With steps = 8 over 1f..10f, there are 8 inner stops plus the two ends, giving 10
            // snap points, one per whole number. Every track and tick color is transparent, and
            // the custom track turns off the stop dot and the thumb gap, so nothing covers the
            // gradient.
            Slider(
                value = value,
                onValueChange = onValueChange,
                steps = 8,
                valueRange = 1f..10f,
                modifier = Modifier.fillMaxWidth(),
                colors = SliderDefaults.colors(
                    thumbColor = thumbColor,
                    activeTrackColor = Color.Transparent,
                    activeTickColor = Color.Transparent,
                    inactiveTrackColor = Color.Transparent,
                    inactiveTickColor = Color.Transparent,
                ),
                track = { sliderState ->
                    SliderDefaults.Track(
                        sliderState = sliderState,
                        modifier = Modifier.height(trackHeight),
                        colors = SliderDefaults.colors(
                            activeTrackColor = Color.Transparent,
                            inactiveTrackColor = Color.Transparent,
                        ),
                        drawStopIndicator = null,
                        thumbTrackGapSize = 0.dp,
                    )
                },
                thumb = {
                    Canvas(modifier = Modifier.size(34.dp)) {
                        // The thumb is four layers on a 34.dp canvas: a dark shadow shifted down
                        // 2.5px, a shaded body, a small highlight and a white rim.
                        val center = Offset(size.width / 2f, size.height / 2f)
                        drawCircle(
                            color = Color.Black.copy(alpha = 0.24f),
                            radius = size.minDimension * 0.42f,
                            center = center.copy(y = center.y + 2.5f),
                        )
                        // The gradient center is shifted up and left, and its radius (0.58) is
                        // larger than the body radius (0.39). So the body fades from near-white at
                        // the upper left through thumbColor, and rpeColor shows only toward the
                        // far edge.
                        drawCircle(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = 0.82f),
                                    thumbColor,
                                    rpeColor(value),
                                ),
                                center = center.copy(x = center.x - 5f, y = center.y - 6f),
                                radius = size.minDimension * 0.58f,
                            ),
                            radius = size.minDimension * 0.39f,
                            center = center,
                        )
                        // This small translucent dot sits up and left of center as a fixed
                        // highlight.
                        drawCircle(
                            color = Color.White.copy(alpha = 0.84f),
                            radius = size.minDimension * 0.1f,
                            center = Offset(center.x - size.width * 0.12f, center.y - size.height * 0.14f),
                        )
                        // The rim radius of 0.4 sits just outside the 0.39 body, and the shadow at
                        // 0.42 still peeks out below it. The stroke width is in pixels, not dp.
                        drawCircle(
                            color = Color.White.copy(alpha = 0.76f),
                            radius = size.minDimension * 0.4f,
                            center = center,
                            style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2.2f),
                        )
                    }
                },
            )
        }
    }
}

/**
 * The value is rounded and clamped first, so 0.2 maps to 1 and 12 maps to 10. From 1 to 4 it
 * blends blue toward cyan: 2.6 rounds to 3, giving (3−1)/3 ≈ 0.67. Then 5–7 is green, 8–9 is
 * orange and 10 is red.
 */
private fun rpeColor(value: Float): Color =
    when (value.roundToInt().coerceIn(1, 10)) {
        in 1..4 -> lerp(RpeBlue, RpeCyan, (value.roundToInt().coerceIn(1, 10) - 1f) / 3f)
        in 5..7 -> RpeGreen
        in 8..9 -> RpeOrange
        else -> RpeRed
    }

/**
 * The thumb body is the band color moved 22% toward black, so it stays darker than the number
 * text.
 */
private fun rpeThumbColor(value: Float): Color =
    lerp(rpeColor(value), Color.Black, 0.22f)
