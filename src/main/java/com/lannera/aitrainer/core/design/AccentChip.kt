/*
 * Draws a rounded, selectable label chip whose fill, border and text colour follow its enabled and
 * selected state, while the compact flag shrinks the corner radius, minimum height, padding and
 * text style. Two wrapper functions turn a wrap flag or a marker flag into compact and maxLines
 * values and forward to the base chip. A grid function lays out one base chip per item in a
 * wrapping row. It reads each label and selection through caller lambdas and reports taps through
 * onSelect.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun AccentChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    maxLines: Int = 1,
    enabled: Boolean = true,
) {
    // The same shape is used for the clip and for both borders, so each outline follows the
    // clipped corners.
    val shape = RoundedCornerShape(if (compact) 10.dp else 12.dp)
    val accentGrad = Brush.horizontalGradient(
        listOf(
            Color(0xFF15966F),
            Color(0xFF2369B5),
        )
    )
    val interactionSource = remember { MutableInteractionSource() }
    // The pair shares one sweep state: pressProgress feeds the border press modifier, and
    // launchSweep is handed to appPressable to start it.
    val (pressProgress, launchSweep) = rememberButtonPressSweep()

    Box(
        modifier
            .heightIn(min = if (compact) 36.dp else 40.dp)
            .clip(shape)
            .then(
                if (!enabled) {
                    // Disabled takes precedence over selected, so a disabled selected chip shows
                    // the disabled colours and no gradient; the text colour below checks the
                    // states in the same order.
                    Modifier.background(disabledControlColors().background)
                        .border(1.dp, disabledControlColors().border, shape)
                } else {
                    when {
                        // A selected chip gets the gradient fill and no border, while an
                        // unselected one gets a translucent surface fill with a faint accent
                        // border.
                        selected -> Modifier.background(accentGrad)
                        else -> Modifier
                            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
                            .border(1.dp, FinColors.accentGradientStart.copy(alpha = 0.28f), shape)
                    }
                },
            )
            .gradientButtonBorderPress(enabled = enabled, sweep = pressProgress)
            .appPressable(
                enabled = enabled,
                interactionSource = interactionSource,
                launchSweep = launchSweep,
                onClick = onClick,
            )
            .padding(
                horizontal = if (compact) 8.dp else 14.dp,
                vertical = if (compact) 6.dp else 10.dp,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // With maxLines 2, text beyond the second line is clipped without an ellipsis; with
        // maxLines 1, it ends in an ellipsis.
        Text(
            text = text,
            style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelLarge,
            color = when {
                !enabled -> disabledControlColors().content
                selected -> Color.White
                else -> MaterialTheme.colorScheme.onSurface
            },
            textAlign = TextAlign.Center,
            overflow = if (maxLines > 1) TextOverflow.Clip else TextOverflow.Ellipsis,
            maxLines = maxLines,
        )
    }
}

/**
 * Form used by fixed-size chip grids: with allowWrap the label may wrap onto maxWrapLines lines,
 * otherwise it stays on one line.
 */
@Composable
fun AccentChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    allowWrap: Boolean,
    maxWrapLines: Int = 2,
) {
    // With allowWrap false, the chip stays on one line whatever maxWrapLines says; compact and
    // enabled keep their defaults.
    AccentChip(
        text = label,
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        maxLines = if (allowWrap) maxWrapLines else 1,
    )
}

/**
 * Chip of the health-limit choices. A marker chip (an explicit "none" choice) spans its row on one
 * line; the other chips sit in pairs, compact, with up to two lines.
 */
@Composable
fun HealthLimitChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    marker: Boolean = false,
) {
    // A marker gives compact false and maxLines 1, so it is full size with an ellipsis; any other
    // chip is compact, with two lines clipped.
    AccentChip(
        text = label,
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        compact = !marker,
        maxLines = if (marker) 1 else 2,
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun <T> AccentChipGrid(
    items: List<T>,
    selected: (T) -> Boolean,
    label: (T) -> String,
    onSelect: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Chips in a row are spaced 8dp apart, and wrapped rows are also 8dp apart.
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Each chip's click captures its own item. The grid keeps no selection state, so a tap
        // shows only once the caller's selected lambda returns the new answer. These chips use the
        // defaults: full size, one line and enabled.
        items.forEach { item ->
            AccentChip(
                text = label(item),
                selected = selected(item),
                onClick = { onSelect(item) },
            )
        }
    }
}
