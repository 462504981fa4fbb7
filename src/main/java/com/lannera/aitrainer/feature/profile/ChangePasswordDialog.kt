/*
 * Shows a sheet with three password fields, current, new and repeat. Each field has its own
 * visibility flag and toggle button. Save checks the entries locally, sets at most one message
 * into error, and calls onSubmit only when no message applies. submitting disables Save from that
 * call until onSubmit's error callback runs. All fields and flags live in remember, so they start
 * empty and hidden each time the dialog enters composition.
 */
package com.lannera.aitrainer.feature.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppDialogActionRow
import com.lannera.aitrainer.core.design.AppDialogSheet
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Asks for the current password and the new one twice. The entries are checked here first; only
 * then onSubmit runs, and its onError puts the server's refusal under the fields.
 */
@Composable
internal fun ChangePasswordDialog(
    onDismiss: () -> Unit,
    onSubmit: (current: String, new: String, onError: (String) -> Unit) -> Unit,
) {
    var current by remember { mutableStateOf("") }
    var next by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    val currentVisible = remember { mutableStateOf(false) }
    val nextVisible = remember { mutableStateOf(false) }
    val repeatVisible = remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var submitting by remember { mutableStateOf(false) }
    // The messages are resolved during composition, so the onConfirm lambda only compares strings
    // and assigns one.
    val emptyText = localizedStringResource(R.string.settings_password_empty)
    val shortText = localizedStringResource(R.string.settings_password_short)
    val mismatchText = localizedStringResource(R.string.settings_password_mismatch)
    val sameText = localizedStringResource(R.string.settings_password_same)

    AppDialogSheet(onDismiss = onDismiss) {
        Text(localizedStringResource(R.string.settings_change_password), style = MaterialTheme.typography.titleLarge)
        // The visibility helper returns a composable that is invoked at once with (). It gets the
        // same MutableState that PasswordField reads to decide whether to mask the text.
        PasswordField(current, { current = it }, localizedStringResource(R.string.settings_password_current), currentVisible) {
            ChangePasswordCurrentVisibilityButton(currentVisible)()
        }
        PasswordField(next, { next = it }, localizedStringResource(R.string.settings_password_new), nextVisible) {
            ChangePasswordNextVisibilityButton(nextVisible)()
        }
        PasswordField(repeat, { repeat = it }, localizedStringResource(R.string.settings_password_repeat), repeatVisible) {
            ChangePasswordRepeatVisibilityButton(repeatVisible)()
        }
        // A single line shows both local validation messages and the text passed back through
        // onSubmit's error callback.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        AppDialogActionRow(
            onDismiss = onDismiss,
            onConfirm = {
                error = when {
                    // The checks run in order and the first match wins. For example, a new value
                    // "abc12" with repeat "abc13" reports the short message, not the mismatch one,
                    // because its length 5 is below 6. Whitespace-only entries count as empty.
                    current.isBlank() || next.isBlank() -> emptyText
                    next.length < 6 -> shortText
                    next != repeat -> mismatchText
                    // This is checked last, so it is reached only when the new value is at least 6
                    // characters and matches the repeat.
                    next == current -> sameText
                    else -> null
                }
                if (error == null) {
                    // submitting is set before onSubmit, so Save stays disabled while the request
                    // runs. Only the error callback clears it, and it also shows the message.
                    submitting = true
                    onSubmit(current, next) { message ->
                        error = message
                        submitting = false
                    }
                }
            },
            cancelLabel = localizedStringResource(R.string.common_cancel),
            confirmLabel = localizedStringResource(R.string.common_save),
            confirmEnabled = !submitting,
        )
    }
}

/**
 * Each field is single-line with a password keyboard. It stays masked unless its visible flag is
 * true.
 */
@Composable
private fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    visible: MutableState<Boolean>,
    visibilityButton: @Composable () -> Unit,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (visible.value) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = visibilityButton,
    )
}
