/*
 * Hosts the report for one session. It collects the view model state, asks the view model to open
 * the report on each resume, and then shows one of three things: the report content, an
 * unavailable message with a home button, or a spinner. A report held in state counts only when
 * its session matches sid. The Pro gate dialog is composed after the background, so it overlays
 * whichever branch is on screen.
 */
package com.lannera.aitrainer.feature.workout

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.lannera.aitrainer.R
import com.lannera.aitrainer.core.design.AppTextButton
import com.lannera.aitrainer.core.design.PrimaryGradientButton
import com.lannera.aitrainer.core.design.ScreenBackground
import com.lannera.aitrainer.core.localization.LocalizedAlertDialog
import com.lannera.aitrainer.core.localization.localizedStringResource

/**
 * Report of the workout [sid]. The report is opened again on every return to the screen, so a
 * decision or analysis saved meanwhile shows up. Back leaves through [onBack]; without Pro the
 * gate leads to [onSubscription].
 */
@Composable
fun ReportScreen(
    sid: String,
    onBack: () -> Unit,
    onHome: () -> Unit,
    onSubscription: () -> Unit,
    reopenedFromHistory: Boolean,
    viewModel: ReportViewModel = hiltViewModel(),
) {
    // The State object is kept and read through .value in each branch, and the same object is
    // passed down to ReportScreenContent.
    val uiState = viewModel.state.collectAsState()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on sid and the lifecycle owner: when either changes, the old observer is disposed and
    // a new one is added, so opening another session loads its report.
    DisposableEffect(sid, lifecycleOwner) {
        // An observer added while the screen is resumed receives ON_RESUME at once, so this also
        // opens the report the first time.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.openReport(sid)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's disposal result, so it runs when a key changes or the screen
        // leaves composition.
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    // Back always goes to onBack, even while the report is loading or unavailable.
    BackHandler(onBack = onBack)

    ScreenBackground {
        // A report left in state from another session is treated as absent, so the spinner shows
        // instead of the wrong workout.
        val report = uiState.value.report?.takeIf { it.sessionId == sid }
        when {
            // reopenedFromHistory becomes returnToDetail, and the history action reuses onBack.
            report != null -> ReportScreenContent(
                current = report,
                isPro = uiState.value.subscription.isPro,
                viewModel = viewModel,
                onUpgradePro = onSubscription,
                uiState = uiState,
                returnToDetail = reopenedFromHistory,
                onHistory = onBack,
            )
            // The unavailable flag is checked only when no matching report is present; from here
            // the only way on is home.
            uiState.value.reportUnavailable -> Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            ) {
                Text(
                    localizedStringResource(R.string.adapt_report_unavailable),
                    style = reportBodyStyle,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                PrimaryGradientButton(
                    text = localizedStringResource(R.string.nav_home),
                    onClick = onHome,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The spinner covers both an ongoing load and the time before the first resume
                // opens the report.
                CircularProgressIndicator()
            }
        }
    }

    // The confirm action dismisses the gate before navigating, so the flag is already cleared when
    // the user comes back from the subscription screen.
    if (uiState.value.showProGate) {
        LocalizedAlertDialog(
            onDismissRequest = viewModel::dismissProGate,
            title = { Text(localizedStringResource(R.string.pro_gate_title)) },
            text = { Text(localizedStringResource(R.string.pro_gate_message)) },
            confirmButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.report_go_to_pro),
                    onClick = {
                        viewModel.dismissProGate()
                        onSubscription()
                    },
                )
            },
            dismissButton = {
                AppTextButton(
                    text = localizedStringResource(R.string.common_close),
                    onClick = viewModel::dismissProGate,
                )
            },
        )
    }
}
