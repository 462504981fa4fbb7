/*
 * Renders the measurements screen and the dialog that shows AI analysis of the measurements.
 * MeasurementsScreen collects the view model's state and save counter, keeps the entered values
 * and the dialog flag, and passes them to MeasurementsScreenContent inside ScreenBackground. Each
 * rise of the save counter above zero clears focus, hides the keyboard, empties the entered
 * values, bumps a reset key and shows a toast. The dialog shows one of three views, loading, error
 * or result, from the same state. The result view lays out the summary, period, per-metric changes
 * and text lists, and formats numbers with a decimal separator chosen by the app language.
 */
package com.lannera.aitrainer.feature.measurements

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AiResultReveal
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.design.formatDecimalDisplay
import com.lannera.aitrainer.core.localization.LocalAppLanguage
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.core.localization.measurementFieldLabel
import com.lannera.aitrainer.core.network.AiDiagnostics
import com.lannera.aitrainer.domain.ai.MeasurementAnalysis
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisChange
import com.lannera.aitrainer.domain.ai.MeasurementAnalysisError
import com.lannera.aitrainer.domain.model.AppLanguage
import com.lannera.aitrainer.domain.model.MeasurementField
import kotlin.math.abs

/**
 * Errors that get a retry button in the dialog. NEED_MORE_DATA, AUTH_REQUIRED, PRO_REQUIRED and
 * VALIDATION are not in the set, so those errors show only their message.
 */
private val retryableMeasurementErrors = setOf(
    MeasurementAnalysisError.RATE_LIMITED,
    MeasurementAnalysisError.PROVIDER_UNAVAILABLE,
    MeasurementAnalysisError.INTERNAL,
    MeasurementAnalysisError.TIMEOUT,
    MeasurementAnalysisError.NETWORK,
)

@Composable
fun MeasurementsScreen(
    model: MeasurementsViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsState()
    val language = LocalAppLanguage.current
    // Russian UI shows decimals with a comma.
    val separator = if (language == AppLanguage.RU) ',' else '.'
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val savedTick by model.savedTick.collectAsState()
    val savedMessage = localizedStringResource(R.string.measurements_saved_toast)
    // Entered values keyed by field. They survive recomposition and are cleared only by the save
    // effect below.
    val fieldValues = remember { mutableStateMapOf<MeasurementField, Float>() }
    var showAnalysisDialog by remember { mutableStateOf(false) }
    // Counter that goes up by one after each save and is handed to the content as fieldResetKey.
    // It is never reset to zero here.
    var fieldResetKey by remember { mutableIntStateOf(0) }

    // Keyed on savedTick, so this runs on the first composition and again each time the tick
    // changes. The check skips a tick of zero or below, so the first composition does nothing
    // unless the tick is already positive.
    LaunchedEffect(savedTick) {
        if (savedTick > 0) {
            // force = true clears focus even if the focused element would otherwise keep it, so
            // the keyboard hide below sticks.
            focusManager.clearFocus(force = true)
            keyboardController?.hide()
            fieldValues.clear()
            fieldResetKey += 1
            Toast.makeText(context, savedMessage, Toast.LENGTH_LONG).show()
        }
    }

    // The content sets this flag through the showAnalysisDialog lambda, and dismissing the dialog
    // clears it. Retry calls runAiAnalysis directly and leaves the dialog open.
    if (showAnalysisDialog) {
        MeasurementAnalysisDialog(
            state = state,
            separator = separator,
            onDismiss = { showAnalysisDialog = false },
            onRetry = model::runAiAnalysis,
        )
    }

    ScreenBackground {
        MeasurementsScreenContent(
            focusManager = focusManager,
            keyboard = keyboardController,
            viewModel = model,
            state = state,
            fieldValues = fieldValues,
            fieldResetKey = fieldResetKey,
            showAnalysisDialog = { showAnalysisDialog = it },
            decimalSeparator = separator,
        )
    }
}

@Composable
fun MeasurementAnalysisDialog(
    state: MeasurementsUiState,
    separator: Char,
    onDismiss: () -> Unit,
    onRetry: () -> Unit,
) {
    // Logs one diagnostic event whenever any of the three keys changes. The branch order gives
    // loading priority over result, and result priority over error, even if several are set at
    // once.
    LaunchedEffect(state.aiLoading, state.aiAnalysis, state.aiError) {
        when {
            state.aiLoading -> AiDiagnostics.event("measurement-ai ui loading")
            state.aiAnalysis != null -> AiDiagnostics.event("measurement-ai ui result")
            state.aiError != null -> AiDiagnostics.event("measurement-ai ui error=${state.aiError.name}")
        }
    }
    LocalizedAlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppTextButton(
                text = localizedStringResource(R.string.common_close),
                onClick = onDismiss,
            )
        },
        title = { Text(localizedStringResource(R.string.measurements_ai_dialog)) },
        text = {
            Column(
                modifier = Modifier
                    .heightIn(max = 520.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Loading comes first, then error, then result, so an error hides any stale
                // analysis. If none of the three is set, the column is empty and only the title
                // and the close button show.
                when {
                    state.aiLoading -> {
                        CircularProgressIndicator()
                        Text(localizedStringResource(R.string.measurements_ai_loading))
                    }
                    state.aiError != null -> {
                        Text(
                            text = measurementAiErrorText(state.aiError),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        // Only errors in the retryable set get the button, which reruns the
                        // analysis through onRetry.
                        if (state.aiError in retryableMeasurementErrors) {
                            AppTextButton(
                                text = localizedStringResource(R.string.common_retry),
                                onClick = onRetry,
                            )
                        }
                    }
                    state.aiAnalysis != null -> {
                        AiResultReveal {
                            MeasurementAnalysisContent(
                                analysis = state.aiAnalysis,
                                separator = separator,
                            )
                        }
                    }
                }
            }
        },
    )
}

@Composable
internal fun MeasurementAnalysisContent(
    analysis: MeasurementAnalysis,
    separator: Char,
) {
    if (analysis.summary.isNotBlank()) {
        Text(analysis.summary, style = MaterialTheme.typography.bodyMedium)
    }
    // Null ends are dropped before joining. "A" with "B" gives "A → B", only "A" gives "A", and
    // two nulls give an empty string, which skips both the heading and the text.
    analysis.period?.let { period ->
        val range = listOfNotNull(period.from, period.to).joinToString(" → ")
        if (range.isNotBlank()) {
            Text(
                localizedStringResource(R.string.measurements_ai_period),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(range, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    if (analysis.changes.isNotEmpty()) {
        Text(
            localizedStringResource(R.string.measurements_ai_changes),
            style = MaterialTheme.typography.titleSmall,
        )
        analysis.changes.forEachIndexed { index, change ->
            MeasurementChangeContent(change = change, separator = separator)
            // The divider goes only between items, so three changes get two dividers.
            if (index < analysis.changes.lastIndex) {
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
    analysis.goalAlignment?.takeIf { it.isNotBlank() }?.let {
        Text(
            localizedStringResource(R.string.measurements_ai_goal_alignment),
            style = MaterialTheme.typography.titleSmall,
        )
        Text(it)
    }
    // The heading depends on the list being non-empty, while blank entries are filtered only from
    // the bullets. A list of blank strings therefore shows a heading with no bullets under it.
    if (analysis.insufficientData.isNotEmpty()) {
        Text(
            localizedStringResource(R.string.measurements_ai_insufficient),
            style = MaterialTheme.typography.titleSmall,
        )
        analysis.insufficientData.filter { it.isNotBlank() }.forEach { Text("• $it") }
    }
    if (analysis.practicalConclusions.isNotEmpty()) {
        Text(
            localizedStringResource(R.string.measurements_ai_conclusions),
            style = MaterialTheme.typography.titleSmall,
        )
        analysis.practicalConclusions.filter { it.isNotBlank() }.forEach { Text("• $it") }
    }
}

@Composable
private fun MeasurementChangeContent(
    change: MeasurementAnalysisChange,
    separator: Char,
) {
    Text(measurementMetricTitle(change.metric), style = MaterialTheme.typography.labelLarge)
    val unit = measurementUnit(change.unit)
    // Each value that is present is converted to Float and formatted with one as the second
    // argument and the chosen separator. The values are joined by an arrow, and if one end is
    // missing only the other shows.
    val values = listOfNotNull(change.fromValue, change.toValue)
        .joinToString(" → ") { formatDecimalDisplay(it.toFloat(), 1, separator) }
    // trim drops the trailing space when the unit resolves to an empty string.
    if (values.isNotBlank()) Text("$values $unit".trim())
    // The sign is added by hand and the magnitude is formatted from abs. A delta of -1.5 becomes
    // "-" followed by the formatted 1.5 and the unit. A zero delta gets no sign.
    change.delta?.let { delta ->
        Text(
            "${if (delta > 0) "+" else if (delta < 0) "-" else ""}${formatDecimalDisplay(abs(delta.toFloat()), 1, separator)} $unit".trim(),
            color = MaterialTheme.colorScheme.primary,
        )
    }
    change.interpretation?.takeIf { it.isNotBlank() }?.let {
        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun measurementMetricTitle(metric: String): String {
    // A metric name that fromApiName does not recognise falls back to the generic measurements
    // title. It is logged once per distinct metric value: the name is cut to 64 characters and
    // every character other than a letter, digit or underscore becomes an underscore.
    val field = MeasurementField.fromApiName(metric)
    if (field == null) {
        LaunchedEffect(metric) {
            AiDiagnostics.event("unknown measurement metric=${metric.take(64).replace(Regex("[^a-zA-Z0-9_]"), "_")}")
        }
    }
    return field?.let { measurementFieldLabel(it) } ?: localizedStringResource(R.string.measurements_title)
}

/**
 * Matching is case-insensitive because of lowercase, so both the Latin and the Cyrillic spellings
 * map to the localized unit strings. Any other unit is shown as given if it is at most 8
 * characters, otherwise as an empty string. A null unit gives an empty string.
 */
@Composable
private fun measurementUnit(unit: String?): String = when (unit?.lowercase()) {
    "cm", "см" -> localizedStringResource(R.string.unit_cm)
    "kg", "кг" -> localizedStringResource(R.string.unit_kg)
    // Unknown units are shown only when they are short.
    else -> unit.orEmpty().takeIf { it.length <= 8 }.orEmpty()
}

/**
 * Used as an expression, this when has no else branch, so it must name every value of
 * MeasurementAnalysisError. Each error maps to one localized message.
 */
@Composable
private fun measurementAiErrorText(error: MeasurementAnalysisError): String = localizedStringResource(
    when (error) {
        MeasurementAnalysisError.NEED_MORE_DATA -> R.string.measurements_ai_need_two
        MeasurementAnalysisError.AUTH_REQUIRED -> R.string.measurements_ai_auth_required
        MeasurementAnalysisError.PRO_REQUIRED -> R.string.measurements_ai_pro_required
        MeasurementAnalysisError.RATE_LIMITED -> R.string.measurements_ai_rate_limited
        MeasurementAnalysisError.PROVIDER_UNAVAILABLE -> R.string.measurements_ai_fallback
        MeasurementAnalysisError.INTERNAL -> R.string.measurements_ai_internal_error
        MeasurementAnalysisError.VALIDATION -> R.string.measurements_ai_validation_error
        MeasurementAnalysisError.TIMEOUT -> R.string.measurements_ai_timeout
        MeasurementAnalysisError.NETWORK -> R.string.measurements_ai_network_error
    },
)
