/*
 * Renders a form with one decimal input per field in the view model's rules list, optionally
 * seeded from the newest recorded entry, and sends the positive values to the view model on save.
 * All form state is remembered per formKey, so a new formKey discards typed values and re-enables
 * the prefill. The form closes only when the view model's savedTick counter rises above the value
 * captured at open, not when the save button is clicked. A reset counter forces every input to be
 * rebuilt whenever values are replaced from code.
 */
package com.lannera.aitrainer.feature.measurements

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.DecimalInputField
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.measurementFieldLabel
import com.lannera.aitrainer.domain.model.MeasurementField

/**
 * Measurement entry form. When [prefillFromLatest] is set, the fields start from the most
 * recent recorded entry. Saving passes only the positive values to
 * [MeasurementsViewModel.saveMeasurements]; once the save is confirmed, [onClose] runs and a
 * toast is shown.
 */
@Composable
fun MeasurementEntryForm(
    viewModel: MeasurementsViewModel,
    onClose: () -> Unit,
    prefillFromLatest: Boolean = true,
    formKey: Int = 0,
) {
    val state by viewModel.state.collectAsState()
    val savedTick by viewModel.savedTick.collectAsState()
    // Holds one value per field; a field missing from the map shows as 0 and is left out of the
    // save.
    val values = remember(formKey) { mutableStateMapOf<MeasurementField, Float>() }
    // Lets the prefill run once per formKey, so later changes to the entries list never overwrite
    // what the user typed.
    var didPrefillFromLatest by remember(formKey) { mutableStateOf(false) }
    val fieldsResetKey = remember(formKey) { mutableIntStateOf(0) }
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val savedToastMessage = localizedStringResource(R.string.measurements_saved_toast)
    // Only a tick higher than this snapshot counts as this form's save, so a count left over from
    // an earlier save does not close the form on open.
    val tickAtOpen = remember(formKey) { savedTick }

    // Reruns when entries change, so a form opened before data loads still prefills once entries
    // arrive.
    LaunchedEffect(formKey, prefillFromLatest, state.entries, didPrefillFromLatest) {
        if (!prefillFromLatest || didPrefillFromLatest || state.entries.isEmpty()) return@LaunchedEffect
        // The early return above guarantees the list is not empty here, so maxBy cannot throw.
        val latest = state.entries.maxBy { it.recordedAtMillis }
        values.clear()
        latest.fields.forEach { (field, value) -> values[field] = value }
        // Rebuilds each input so it shows the copied values instead of its own remembered text.
        fieldsResetKey.intValue += 1
        didPrefillFromLatest = true
    }

    // For example, if the tick was 3 at open and a save raises it to 4, then 4 > 3, so the form
    // clears, closes and shows the toast.
    LaunchedEffect(savedTick, formKey) {
        if (savedTick <= tickAtOpen) return@LaunchedEffect
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
        // Clearing before onClose leaves the form empty if it stays on screen afterwards.
        values.clear()
        fieldsResetKey.intValue += 1
        onClose()
        Toast.makeText(context, savedToastMessage, Toast.LENGTH_SHORT).show()
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        GlassCard(modifier = Modifier.fillMaxWidth()) {
            Text(localizedStringResource(R.string.measurements_required), style = MaterialTheme.typography.titleSmall)
            // The same rulesFields list drives both this summary and the inputs below, so they
            // always match.
            state.rulesFields.forEach { field ->
                Text("• ${measurementFieldLabel(field)}")
            }
        }

        state.rulesFields.forEach { field ->
            // The reset key recreates the input so it picks up externally replaced values.
            key(field, fieldsResetKey.intValue) {
                DecimalInputField(
                    value = values[field] ?: 0f,
                    onValueChange = { values[field] = it },
                    label = measurementFieldLabel(field),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        PrimaryGradientButton(
            text = localizedStringResource(R.string.measurements_save),
            onClick = {
                focusManager.clearFocus(force = true)
                keyboardController?.hide()
                val payload = values.filterValues { it > 0f }
                viewModel.saveMeasurements(payload)
            },
        )
        // Cancel does not clear values, so they remain while formKey is unchanged and the form
        // stays in composition.
        PrimaryGradientButton(
            text = localizedStringResource(R.string.common_cancel),
            onClick = {
                focusManager.clearFocus(force = true)
                keyboardController?.hide()
                onClose()
            },
        )
    }
}
