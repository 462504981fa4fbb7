/*
 * Renders the measurements screen as one scrolling column whose cards, input fields and history
 * entries are all driven by state. Entered values live in the caller-owned fieldValues map: the
 * input fields write into it, and the save button reads it and hands a filtered copy to the view
 * model. fieldResetKey lets the caller force every input field to be rebuilt.
 */
package com.lannera.aitrainer.feature.measurements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.DecimalInputField
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.measurementFieldLabel
import com.lannera.aitrainer.domain.model.MeasurementField

import java.text.SimpleDateFormat
import java.util.Locale

@Suppress("DEPRECATION")
@Composable
internal fun MeasurementsScreenContent(
    state: MeasurementsUiState,
    viewModel: MeasurementsViewModel,
    fieldValues: SnapshotStateMap<MeasurementField, Float>,
    decimalSeparator: Char,
    focusManager: FocusManager,
    keyboard: SoftwareKeyboardController?,
    fieldResetKey: Int,
    showAnalysisDialog: (Boolean) -> Unit
) {
    // Padding comes after verticalScroll, so the 20dp inset belongs to the scrolled content and
    // moves with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = localizedStringResource(R.string.measurements_title), style = MaterialTheme.typography.headlineMedium)

        // Copying to a local val lets the null check smart-cast the String for MeasurementsNoteText.
        val reminderText = state.reminderText
        if (reminderText != null) {
            GlassCard(modifier = Modifier.fillMaxWidth()) { MeasurementsNoteText(reminderText) }
        }

        // rememberUpdatedState hands MeasurementsRequiredRules a State holder whose value follows
        // the latest state passed in.
        GlassCard(modifier = Modifier.fillMaxWidth()) { MeasurementsRequiredRules(rememberUpdatedState(state)) }

        for (field in state.rulesFields) {
            // Changing fieldResetKey discards whatever each input remembered internally and
            // recreates it from the map; a field absent from the map starts at 0f.
            key(field, fieldResetKey) {
                // remember(field) keeps one callback per field across recompositions, and it
                // writes straight into the map that the save button reads.
                DecimalInputField(
                    value = fieldValues[field] ?: 0f,
                    onValueChange = remember(field) { { value: Float -> fieldValues[field] = value } },
                    label = measurementFieldLabel(field),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        PrimaryGradientButton(
            text = localizedStringResource(R.string.measurements_save),
            onClick = remember(focusManager, keyboard, viewModel) {
                {
                    // force = true clears focus even if the focused element would otherwise keep
                    // it; the keyboard is hidden before the save call.
                    focusManager.clearFocus(force = true)
                    keyboard?.hide()
                    // Only positive values are saved
                    val nonZeroMeasurements = fieldValues
                        .filterValues { it > 0f }
                    // filterValues builds a new map, so with one field at 82.5 and another at 0,
                    // only the 82.5 entry is sent, and later edits to fieldValues do not alter it.
                    viewModel.saveMeasurements(nonZeroMeasurements)
                }
            }
        )

        if (state.isPro) {
            PrimaryGradientButton(
                text = localizedStringResource(R.string.ai_explain_progress),
                onClick = remember(viewModel) { {
                    // The dialog is opened in the same click, right after runAiAnalysis returns.
                    viewModel.runAiAnalysis()
                    showAnalysisDialog(true)
                } }
            )
        } else {
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                MeasurementsNoteText(localizedStringResource(R.string.measurements_ai_pro_hint))
            }
        }

        Text(text = localizedStringResource(R.string.measurements_history_title), style = MaterialTheme.typography.titleMedium)
        // The loop below still runs, drawing nothing, when the list is empty.
        if (state.entries.isEmpty()) {
            Text(
                text = localizedStringResource(R.string.measurements_not_enough),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        for (entry in state.entries) {
            // Each entry gets its own formatter in the default locale, using a
            // day.month.four-digit-year pattern.
            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            GlassCard(modifier = Modifier.fillMaxWidth()) {
                MeasurementEntryBlock(dateFormat, entry, decimalSeparator)
            }
        }
    }

}
