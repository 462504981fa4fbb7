/*
 * Shows the saved AI analysis of one workout session as a card and asks the view model to open
 * that session's report on every resume. The effect registers a lifecycle observer, and the
 * disposable result removes it when the effect leaves composition or its keys change.
 */
package com.lannera.aitrainer.feature.workout

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.GlassCard
import com.lannera.aitrainer.core.localization.localizedStringResource
import com.lannera.aitrainer.data.workout.hasSavedAiAnalysis

/**
 * Holds the exact owner and observer that were added, so dispose removes that same registration.
 */
private class SavedReportAnalysisDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Saved AI analysis of a finished workout, for the history detail. The report is opened again on
 * every resume; nothing is drawn until it holds a saved AI analysis for [sessionId].
 */
@Composable
fun SavedReportAnalysisCard(
    sessionId: String,
    viewModel: ReportViewModel = hiltViewModel(),
) {
    val uiState = viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // A new sessionId or lifecycle owner disposes the old observer and registers a new one.
    DisposableEffect(sessionId, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.openReport(sessionId)
        }
        // An observer added to an already resumed lifecycle gets ON_RESUME at once, so the first
        // open also happens here.
        lifecycleOwner.lifecycle.addObserver(observer)
        SavedReportAnalysisDisposable(lifecycleOwner, observer)
    }
    // Draw nothing while the report is missing, belongs to another session, or has no saved
    // analysis.
    val report = uiState.value.report
        ?.takeIf { it.sessionId == sessionId && it.hasSavedAiAnalysis() }
        ?: return
    GlassCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            localizedStringResource(R.string.report_pro_analysis_history),
            style = reportSectionTitleStyle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        ProAnalysisContent(report)
    }
}
