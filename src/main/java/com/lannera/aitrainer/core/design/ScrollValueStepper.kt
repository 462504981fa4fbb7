/*
 * Shows a labelled minus/value/plus stepper for whole numbers and for weights on a fixed grid,
 * plus a scrolling picker that opens when the value is tapped. Each public stepper turns its range
 * into display strings, a selected index and step callbacks, and hands them to one shared row. The
 * row holds the only local state, whether the picker is shown. A picked item reports its index,
 * which the caller maps back to a number.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Whole-number stepper where list index i stands for the value min + i. With the defaults 1..50,
 * the value 3 has index 2, and picking index 4 yields 5.
 */
@Composable
fun IntValueStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    min: Int = 1,
    max: Int = 50,
    step: Int = 1
) {
    val display = value.toString()
    // Both flags compare against the range ends, so a value already outside min..max still gets
    // one button that moves it back toward the range.
    val decEnabled = value > min
    val incEnabled = value < max
    ValueStepperRow(
        modifier = modifier,
        label = label,
        display = display,
        onDecrement = {
            if (decEnabled) onValueChange((value - step).coerceAtLeast(min))
        },
        onIncrement = {
            if (incEnabled) onValueChange((value + step).coerceAtMost(max))
        },
        decEnabled = decEnabled,
        incEnabled = incEnabled,
        onDirectSelect = { index ->
            onValueChange((index + min).coerceIn(min, max))
        },
        values = (min..max).map { it.toString() },
        selectedIndex = (value - min).coerceAtLeast(0)
    )
}

/**
 * Weight stepper on a grid from min up to max in step increments; a value is matched to the grid
 * within 0.01 rather than by exact equality.
 */
@Composable
fun WeightValueStepper(
    value: Float,
    onValueChange: (Float) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    min: Float = 0f,
    max: Float = 200f,
    step: Float = 0.5f
) {
    // With the defaults this builds 401 entries (0, 0.5, … 200). The 0.001 slack keeps the last
    // entry even when repeated float additions land slightly above max. The list is rebuilt only
    // when min, max or step change.
    val options = remember(min, max, step) {
        buildList {
            var current = min
            while (current <= max + 0.001f) {
                add(current)
                current += step
            }
        }
    }
    // Whole weights drop the decimals ("72"), others keep one ("72.5"), and zero or negative
    // values show "0". String.format uses the default locale, so the decimal separator can be a
    // comma.
    val display = if (value > 0) {
        if (value == value.toLong().toFloat()) String.format("%.0f", value) else String.format("%.1f", value)
    } else "0"

    // An off-grid value finds no match, and coerceAtLeast maps the -1 to 0. Minus is then
    // disabled, and plus stays enabled if the grid has more than one entry.
    val currentIndex = options.indexOfFirst { kotlin.math.abs(it - value) < 0.01f }.coerceAtLeast(0)
    val decEnabled = currentIndex > 0
    val incEnabled = currentIndex < options.lastIndex

    // The step handlers search again at click time. An off-grid value gives -1 there, so minus
    // leaves it and plus moves it to the next option above it.
    ValueStepperRow(
        modifier = modifier,
        label = label,
        display = display,
        onDecrement = {
            val idx = options.indexOfFirst { kotlin.math.abs(it - value) < 0.01f }
            if (idx > 0) onValueChange(options[idx - 1])
        },
        onIncrement = {
            val idx = options.indexOfFirst { kotlin.math.abs(it - value) < 0.01f }
            if (idx >= 0 && idx < options.lastIndex) onValueChange(options[idx + 1])
            else if (idx < 0) options.firstOrNull { it > value }?.let(onValueChange)
        },
        decEnabled = decEnabled,
        incEnabled = incEnabled,
        onDirectSelect = { index ->
            onValueChange(options[index.coerceIn(0, options.lastIndex)])
        },
        values = options.map { if (it == it.toLong().toFloat()) String.format("%.0f", it) else String.format("%.1f", it) },
        selectedIndex = currentIndex
    )
}

/**
 * Shared layout: label above, then minus button, tappable value box and plus button. It also shows
 * and hides the picker dialog.
 */
@Composable
private fun ValueStepperRow(
    modifier: Modifier,
    label: String,
    display: String,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
    decEnabled: Boolean,
    incEnabled: Boolean,
    onDirectSelect: (Int) -> Unit,
    values: List<String>,
    selectedIndex: Int
) {
    // Dialog visibility lives here, so each stepper has its own picker state, kept across
    // recompositions by remember.
    var showPicker by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.widthIn(min = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            StepperButton(onClick = onDecrement, enabled = decEnabled) {
                Icon(Icons.Filled.Remove, contentDescription = null, modifier = Modifier.size(20.dp))
            }

            // weight(1f) lets the value box take all width the two fixed-size buttons leave, so
            // long values stay centred between them.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .noRippleClickable { showPicker = true }
                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.45f), RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 1.dp
            ) {
                Text(
                    text = display,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 4.dp, vertical = 10.dp),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                )
            }

            StepperButton(onClick = onIncrement, enabled = incEnabled) {
                Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(20.dp))
            }
        }
    }

    // initialIndex is clamped into the list's bounds, and to 0 for an empty list. onSelect reports
    // the index before closing the dialog.
    if (showPicker) {
        CenterValuePickerDialog(
            values = values,
            initialIndex = selectedIndex.coerceIn(0, (values.size - 1).coerceAtLeast(0)),
            onDismiss = { showPicker = false },
            onSelect = {
                onDirectSelect(it)
                showPicker = false
            }
        )
    }
}

/**
 * Square 40dp button. When enabled, the accent gradient is drawn as a background behind a
 * transparent Surface, and the icon is tinted white. When disabled, the gradient is dropped and a
 * faint surfaceVariant fill is used instead.
 */
@Composable
private fun StepperButton(
    onClick: () -> Unit,
    enabled: Boolean,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(10.dp)
    val accentBrush = Brush.horizontalGradient(
        colors = listOf(FinColors.accentGradientStart, FinColors.accentGradientEnd)
    )
    // Transparent is needed when enabled; an opaque Surface colour would paint over the gradient
    // background.
    val containerColor = if (enabled) Color.Transparent else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)

    Surface(
        modifier = if (enabled) Modifier.background(accentBrush, shape) else Modifier,
        shape = shape,
        color = containerColor,
        tonalElevation = 2.dp
    ) {
        Box(
            modifier = Modifier.height(40.dp).width(40.dp),
            contentAlignment = Alignment.Center
        ) {
            AppIconButton(
                onClick = onClick,
                enabled = enabled
            ) {
                // Icon without an explicit tint reads LocalContentColor, so providing it here
                // colours whatever content the caller passes.
                CompositionLocalProvider(
                    LocalContentColor provides if (enabled) Color.White else MaterialTheme.colorScheme.onSurface
                ) {
                    content()
                }
            }
        }
    }
}

/**
 * Full-screen dimmed dialog with a fixed 140×192dp card holding a snapping list of all values.
 * Tapping an item reports its index. Tapping the dim area outside the card calls onDismiss.
 */
@Composable
private fun CenterValuePickerDialog(
    values: List<String>,
    initialIndex: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit
) {
    // Starting two items before the chosen one puts it near the middle of the card on the first
    // frame. For index 10 the list opens with index 8 at the top, while indices 0 and 1 open at
    // the top unshifted.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = (initialIndex - 2).coerceAtLeast(0))
    // scrollToItem keeps the same offset start after the first frame, two items before the chosen
    // one. The guard skips empty lists, where lastIndex is -1 and coerceIn would throw.
    LaunchedEffect(initialIndex) {
        if (values.isNotEmpty()) {
            listState.scrollToItem((initialIndex.coerceIn(0, values.lastIndex) - 2).coerceAtLeast(0))
        }
    }

    // Turning off the platform default width lets the dim backdrop fill the whole window instead
    // of a dialog-sized box.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(
        usePlatformDefaultWidth = false
    )) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.55f))
                .noRippleClickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            Surface(
                modifier = Modifier
                    .width(140.dp)
                    .height(192.dp)
                    .noRippleClickable(enabled = false, onClick = {}),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    flingBehavior = rememberSnapFlingBehavior(listState)
                ) {
                    items(values.size) { i ->
                        val isCenter = i == initialIndex
                        Text(
                            text = values[i],
                            modifier = Modifier
                                .fillMaxWidth()
                                .noRippleClickable { onSelect(i) }
                                .padding(vertical = 12.dp),
                            textAlign = TextAlign.Center,
                            style = if (isCenter) {
                                MaterialTheme.typography.headlineSmall
                            } else {
                                MaterialTheme.typography.bodyLarge
                            },
                            color = if (isCenter) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            }
                        )
                    }
                }
            }
        }
    }
}
