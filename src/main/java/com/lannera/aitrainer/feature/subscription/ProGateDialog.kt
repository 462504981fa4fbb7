/*
 * Shows a localized alert dialog with the pro gate title and message and a single OK button.
 */
package com.lannera.aitrainer.feature.subscription

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource

@Composable
fun ProGateDialog(onDismiss: () -> Unit) {
    // The OK button and an outside dismissal both call onDismiss, so the dialog offers no action
    // beyond closing; the caller only has to clear the state that shows it.
    LocalizedAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppTextButton(text = localizedStringResource(R.string.common_ok), onClick = onDismiss)
        },
        title = { Text(localizedStringResource(R.string.pro_gate_title)) },
        text = { Text(localizedStringResource(R.string.pro_gate_message)) },
    )
}
