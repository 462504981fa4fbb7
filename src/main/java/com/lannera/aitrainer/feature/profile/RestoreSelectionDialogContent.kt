/*
 * Lays out the cancel and confirm buttons of a restore selection dialog, side by side or stacked,
 * sizing them from the enclosing BoxWithConstraints width. Each label is measured at the width it
 * can wrap to, and both buttons get one height derived from the taller label, so they stay aligned
 * even when text wraps. Only the confirm button can be disabled.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.core.design.AppOutlinedButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton

@Composable
internal fun BoxWithConstraintsScope.RestoreSelectionDialogContent(
    horizontalActions: Boolean,
    confirmText: String,
    cancelText: String,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean,
) {
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    // In a row, the 10dp gap is removed and the rest is split evenly, matching the weight(1f)
    // buttons; e.g. a maxWidth of 300dp gives 145dp each.
    val actionWidth = if (horizontalActions) {
        (maxWidth - 10.dp) / 2
    } else {
        maxWidth
    }
    // Labels wrap within the button width less 44dp of horizontal space; coerceAtLeast(1) keeps a
    // positive max width when a button is narrower than that.
    val textWidthPx = density
        .run { (actionWidth - 44.dp).roundToPx() }
        .coerceAtLeast(1)
    val buttonTextHeight = textMeasurer.measure(
        text = confirmText,
        style = MaterialTheme.typography.labelLarge,
        constraints = Constraints(maxWidth = textWidthPx),
    ).size.height
    // The cancel label is measured the same way, so whichever wraps to more lines sets the shared
    // height.
    val cancelTextHeight = textMeasurer.measure(
        text = cancelText,
        style = MaterialTheme.typography.labelLarge,
        constraints = Constraints(maxWidth = textWidthPx),
    ).size.height
    // E.g. a 40dp two-line label gives 68dp, while a 20dp one-line label gives 48dp, so the 56dp
    // floor wins.
    val maxButtonTextHeight = maxOf(buttonTextHeight, cancelTextHeight)
    // Both buttons share one height: at least 56dp, or tall enough for the taller label.
    val actionHeight = maxOf(
        56.dp,
        with(density) { maxButtonTextHeight.toDp() } + 28.dp,
    )

    if (horizontalActions) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            AppOutlinedButton(
                text = cancelText,
                onClick = onCancel,
                modifier = Modifier
                    .weight(1f)
                    .height(actionHeight),
            )
            PrimaryGradientButton(
                text = confirmText,
                onClick = onConfirm,
                enabled = confirmEnabled,
                modifier = Modifier
                    .weight(1f)
                    .height(actionHeight),
            )
        }
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // When stacked, confirm is placed above cancel, the reverse of the row order.
            PrimaryGradientButton(
                text = confirmText,
                onClick = onConfirm,
                enabled = confirmEnabled,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(actionHeight),
            )
            AppOutlinedButton(
                text = cancelText,
                onClick = onCancel,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(actionHeight),
            )
        }
    }
}
