/*
 * Draws integer steppers, where a value sits between minus and plus buttons and each press reports
 * a new value through a callback instead of keeping state here. NumberStepper, CenteredIntStepper
 * and AccentIntStepper all pass through to one private column layout with an optional title. They
 * differ only in a fixed step of 1 or in whether the buttons use the accent style.
 * CompactIntStepper draws a tighter single row that clamps at the bounds. Every variant builds its
 * buttons with one private helper, which picks container color, elevation and content color from
 * the enabled and accent flags. The caller must pass each reported value back in as value for the
 * display to change.
 */
package com.lannera.aitrainer.core.design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * A numeric stepper with a centered value display and - / + controls, stepping by 1.
 *
 * @param value current numeric value
 * @param onValueChange callback with new value
 * @param min minimum allowed value
 * @param max maximum allowed value
 * @param label optional title shown above the stepper
 */
@Composable
fun NumberStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    min: Int = 1,
    max: Int = 7,
    label: String? = null
) {
    // Fixes the step at 1 and uses the 1..7 defaults, so with no range given, a value of 7
    // disables plus and a value of 1 disables minus.
    CenteredIntStepper(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        min = min,
        max = max,
        step = 1,
        label = label
    )
}


/**
 * Column stepper with neutral (non-accent) buttons.
 */
@Composable
fun CenteredIntStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    min: Int,
    max: Int,
    step: Int = 1,
    label: String? = null
) {
    // Passes accent = false, so the buttons use the translucent surfaceVariant fill instead of the
    // gradient.
    ColumnStepperContent(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        min = min,
        max = max,
        step = step,
        label = label,
        accent = false
    )
}

/**
 * A step that would cross a bound is refused, not clamped. With value 9, step 2 and max 10, plus
 * is disabled even though 10 lies in range.
 */
@Composable
private fun ColumnStepperContent(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier,
    min: Int,
    max: Int,
    step: Int,
    label: String?,
    accent: Boolean = false
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title row and its 8dp gap appear only when label is non-null.
        label?.let {
            Text(
                text = it,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleSmall
            )
            Spacer(Modifier.height(8.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The click guard uses the same test as enabled, so this button calls onValueChange
            // only when value - step is at least min.
            SmallStepperButton(
                onClick = {
                    val newVal = value - step
                    if (newVal >= min) onValueChange(newVal)
                },
                enabled = (value - step >= min),
                accent = accent
            ) { Text("–", style = MaterialTheme.typography.headlineMedium) }

            Spacer(Modifier.width(12.dp))

            // The fixed 96dp width keeps both buttons in place whatever the number of digits in
            // the value.
            Surface(
                modifier = Modifier.width(96.dp),
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                tonalElevation = 4.dp
            ) {
                Text(
                    text = value.toString(),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall
                )
            }

            Spacer(Modifier.width(12.dp))

            // Mirrors the minus button: it fires only when value + step is at most max.
            SmallStepperButton(
                onClick = {
                    val newVal = value + step
                    if (newVal <= max) onValueChange(newVal)
                },
                enabled = (value + step <= max),
                accent = accent
            ) { Text("+", style = MaterialTheme.typography.headlineMedium) }
        }
    }
}

/**
 * Same column layout as CenteredIntStepper, but the buttons get the gradient background, white
 * content and higher elevation.
 */
@Composable
fun AccentIntStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    min: Int,
    max: Int,
    step: Int = 1,
    label: String? = null
) {
    ColumnStepperContent(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        min = min,
        max = max,
        step = step,
        label = label,
        accent = true
    )
}

/**
 * Single-row stepper; steps are clamped to [min]..[max].
 */
@Composable
fun CompactIntStepper(
    value: Int,
    onValueChange: (Int) -> Unit,
    min: Int,
    max: Int,
    step: Int = 1,
    modifier: Modifier = Modifier,
    spaceBetween: Boolean = false,
    enabled: Boolean = true
) {
    // With spaceBetween the buttons are pushed to the row's edges. Otherwise the three items sit
    // packed with 4dp gaps.
    val arrangement = if (spaceBetween) Arrangement.SpaceBetween else Arrangement.spacedBy(4.dp)
    Row(
        modifier = modifier,
        horizontalArrangement = arrangement,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Unlike the column layout, this clamps: with value 9, step 2 and min 8, minus sends 8.
        // The button disables only once value equals min, or when enabled is false.
        SmallStepperButton(
            onClick = { onValueChange((value - step).coerceAtLeast(min)) },
            enabled = enabled && value > min,
            accent = true
        ) {
            Text(text = "–", style = MaterialTheme.typography.titleMedium)
        }
        // A fixed 40dp width stops the row from reflowing as the digit count changes.
        Text(
            text = value.toString(),
            modifier = Modifier.width(40.dp),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )
        // Clamps at max the same way: value 9, step 2, max 10 sends 10.
        SmallStepperButton(
            onClick = { onValueChange((value + step).coerceAtMost(max)) },
            enabled = enabled && value < max,
            accent = true
        ) {
            Text(text = "+", style = MaterialTheme.typography.titleMedium)
        }
    }
}

@Composable
private fun SmallStepperButton(
    onClick: () -> Unit,
    enabled: Boolean,
    accent: Boolean = false,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(12.dp)
    // Both ends come from FinColors, and the gradient is used only for enabled accent buttons.
    val gradient = Brush.horizontalGradient(
        listOf(FinColors.accentGradientStart, FinColors.accentGradientEnd)
    )

    // The disabled state is checked first, so a disabled accent button loses its gradient and
    // takes the disabled background.
    val containerColor = when {
        !enabled -> disabledControlColors().background
        accent && enabled -> Color.Transparent
        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
    }

    val tonalElevation = when {
        !enabled -> 0.dp
        accent -> 3.dp
        else -> 1.dp
    }

    // The gradient is painted by a background modifier on the Surface's own bounds, so
    // containerColor is transparent in that case to let it show through.
    Surface(
        modifier = Modifier
            .then(if (accent && enabled) Modifier.background(brush = gradient, shape = shape) else Modifier),
        shape = shape,
        color = containerColor,
        tonalElevation = tonalElevation
    ) {
        AppIconButton(
            onClick = onClick,
            modifier = Modifier.size(44.dp),
            enabled = enabled
        ) {
            // Providing LocalContentColor lets the caller's Text inherit white, disabled or
            // onSurface coloring without passing a color itself.
            val contentColor = when {
                accent && enabled -> Color.White
                !enabled -> disabledControlColors().content
                else -> MaterialTheme.colorScheme.onSurface
            }
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                content()
            }
        }
    }
}
